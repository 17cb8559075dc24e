/*
 * Keeps a shared set of UT properties that Ut merges into every hit: the TAID, details of the
 * connected device, and the two login ids. Listeners on device connection and on the two login
 * services update these values; they are registered in the constructor and removed in closeObj.
 * The singleton is created only when both account API classes are present at runtime; otherwise
 * haveInst stays false and hits go out without these properties. Unknown values are written as
 * "-1".
 */
package com.yunos.tvhelper.support.biz.ut;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ReflectUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class UtCommonProp {

    /**
     * Placeholder written for any field with no known value.
     */
    private static final String NULL_PROP = "-1";

    private String tag() {
        return LogEx.tag(this);
    }

    // indicates ut common prop item
    private enum UtCommonPropItem {
        DEV_UUID("uuid"),
        DEV_MODEL("dev_model"),
        DEV_NAME("dev_name"),
        DEV_TYPE("dev_type"),
        TB_USER_ID("user_id"),
        YK_USER_ID("youku_id"),
        TAID("taid");

        /**
         * mDesc is the property key written into the shared set; for example, TAID is stored under
         * "taid".
         */
        UtCommonPropItem(String desc) {
            mDesc = desc;
        }

        private String mDesc;
    }

    // create & free

    private static UtCommonProp mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);

        // If either class is missing, no instance is made and getInst would assert, so callers
        // must check haveInst first.
        if (ReflectUtil.haveCls("com.yunos.tvhelper.account.api.AcctApiBu")
                && ReflectUtil.haveCls("com.yunos.tvhelper.acctyk.api.AcctykApiBu")) {
            mInst = new UtCommonProp();
        }
    }

    public static void freeInstIf() {
        if (null != mInst) {
            UtCommonProp tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static UtCommonProp getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // constructor & destructor

    private UtCommonProp() {
        updateCommonProp(UtCommonPropItem.TAID, SupportApiBu.api().taid().getTaid());

        // Seeds the four device keys with "-1" before any connection. The login ids are not seeded
        // here and appear only after a login callback.
        mCommListener.onDisconnected();
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);

        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginListener);
    }

    private void closeObj() {
        // Unregisters the three listeners in reverse order of registration.
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    private Properties mCommonProp = new Properties();

    /**
     * Main-thread only, like the hit methods in Ut. PropUtil.mergeProp merges the shared set into
     * prop and decides which value wins on a duplicate key.
     */
    public void addCommonProp(Properties prop) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(null != prop);

        // add common prop
        PropUtil.mergeProp(prop, mCommonProp);
    }

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();

            // Empty or invalid strings become "-1"; for example, a device with an empty model is
            // reported as dev_model = -1. The device type is written as its enum name without a
            // check.
            if (StrUtil.isValidStr(devInfo.mDevUuid)) {
                updateCommonProp(UtCommonPropItem.DEV_UUID, devInfo.mDevUuid);
            } else {
                updateCommonProp(UtCommonPropItem.DEV_UUID, NULL_PROP);
            }
            if (StrUtil.isValidStr(devInfo.mDevModel)) {
                updateCommonProp(UtCommonPropItem.DEV_MODEL, devInfo.mDevModel);
            } else {
                updateCommonProp(UtCommonPropItem.DEV_MODEL, NULL_PROP);
            }
            if (StrUtil.isValidStr(devInfo.mDevName)) {
                updateCommonProp(UtCommonPropItem.DEV_NAME, devInfo.mDevName);
            } else {
                updateCommonProp(UtCommonPropItem.DEV_NAME, NULL_PROP);
            }
            updateCommonProp(UtCommonPropItem.DEV_TYPE, devInfo.mDevType.name());
        }

        @Override
        public void onDisconnected() {
            updateCommonProp(UtCommonPropItem.DEV_UUID, NULL_PROP);
            updateCommonProp(UtCommonPropItem.DEV_MODEL, NULL_PROP);
            updateCommonProp(UtCommonPropItem.DEV_NAME, NULL_PROP);
            updateCommonProp(UtCommonPropItem.DEV_TYPE, NULL_PROP);
        }
    };

    private AcctPublic.ITbLoginStatListener mTbLoginListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            // The tbLogin id is taken from the nick field, while the ykLogin listener below uses
            // name.
            if (AcctApiBu.api().tbLogin().isLogined()) {
                updateCommonProp(UtCommonPropItem.TB_USER_ID, AcctApiBu.api().tbLogin().getLoginParams().nick);
            } else {
                updateCommonProp(UtCommonPropItem.TB_USER_ID, NULL_PROP);
            }
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                updateCommonProp(UtCommonPropItem.YK_USER_ID, AcctykApiBu.api().ykLogin().getLoginParams().name);
            } else {
                updateCommonProp(UtCommonPropItem.YK_USER_ID, NULL_PROP);
            }
        }
    };

    /**
     * Properties rejects null values, so val must be non-null. A repeated item overwrites its
     * previous value.
     */
    private void updateCommonProp(UtCommonPropItem item, String val) {
        AssertEx.logic(null != item);

        mCommonProp.setProperty(item.mDesc, val);
    }
}
