/*
 * Keeps the analytics common properties for device UUID and user ID in step with connection and
 * login state, and records connect events and push-message clicks. createInst builds the single
 * instance, whose constructor registers a connection listener, a login listener and a push
 * listener. freeInstIf clears the static reference and then calls closeObj, which unregisters them
 * in reverse order. Each callback reads the current state from the connection or account API when
 * it fires and writes it through SupportApiBu's ut() recorder.
 */
package com.yunos.tvhelper.ui.app.ut;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushMessageItemBase;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;

import java.util.Properties;

public class UtHelper {

    private static UtHelper mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // createInst asserts that no instance exists yet, so a second call without freeInstIf in
        // between fails the logic assertion.
        AssertEx.logic(null == mInst);
        mInst = new UtHelper();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final UtHelper bak = mInst;
            // The static field is cleared before closeObj runs, so haveInst already returns false
            // while the listeners are being unregistered.
            mInst = null;
            bak.closeObj();
        }
    }

    public static UtHelper getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private UtHelper() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginListener);
        PushApiBu.api().registerPushListener(mPushListener, null);
    }

    private void closeObj() {
        PushApiBu.api().unregisterPushListener(mPushListener, null);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    /**
     * Written as the UUID property when the connected device reports no valid UUID, and after any
     * disconnect.
     */
    private static final String NULL_UUID = "-1";

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            String uuid = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid;

            if (!StrUtil.isValidStr(uuid)) {
                uuid = NULL_UUID;
            }

            // The UUID property is set first, then SUCC_CONNECT is committed with no extra
            // properties.
            SupportApiBu.api().ut().updateCommonProp(UtPublic.UtCommonProp.UUID, uuid);
            SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_CONNECT, null);

        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            SupportApiBu.api().ut().updateCommonProp(UtPublic.UtCommonProp.UUID, NULL_UUID);
        }
    };

    /**
     * Written as the USER_ID property whenever the account is not logged in.
     */
    private static final String NULL_USER_ID = "-1";

    private AcctPublic.ITbLoginStatListener mTbLoginListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            String nickName;

            // The change reason is ignored; login state is read fresh on every callback, and the
            // nick is used as the user ID.
            if (AcctApiBu.api().tbLogin().isLogined()) {
                nickName = AcctApiBu.api().tbLogin().getLoginParams().nick;
            } else {
                nickName = NULL_USER_ID;
            }

            SupportApiBu.api().ut().updateCommonProp(UtPublic.UtCommonProp.USER_ID, nickName);

        }
    };

    private PushPublic.IPushListener mPushListener = new PushPublic.IPushListener() {
        @Override
        public void onReceivePushMessage(PushMessageItemBase aPushMessageItem, PushPublic.PushmsgType aType,
                PushPublic.PushmsgClickSource aClickSource, Object aTag) {
            // Only CLICK messages are recorded; any other message type is ignored, and each click
            // goes out under PUSHMSG_CLICK with the click source's enum name in a "source"
            // property.
            if (PushPublic.PushmsgType.CLICK == aType) {

                Properties prop = new Properties();
                prop.setProperty("source", aClickSource.name());

                SupportApiBu.api().ut().ctrlClicked(UtPublic.UtCtrl.PUSHMSG_CLICK.name(), prop);

            }
        }

        @Override
        public void onRefreshPushMessage(Object aTag) {
        }
    };

}
