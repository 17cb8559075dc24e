/*
 * Sends a connect event to TBS analytics each time the IDC link to a device is established, as a
 * process-wide singleton. createInst must run before getInst, and freeInstIf undoes it. The
 * constructor registers the comm listener and closeObj unregisters it, so events are only reported
 * while an instance exists.
 */
package com.yunos.tvhelper.ui.app.ut;

import com.taobao.statistic.TBS;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.UtPublic;

import java.util.Properties;

public class Ut_idc {

    // <editor-fold defaultstate="collapsed" desc="basic">

    private String tag() {
        return LogEx.tag(this);
    }

    private static Ut_idc mInst;

    public static void createInst() {
        // Creating a second instance without freeing the first fails this assertion, so the
        // listener is never registered twice.
        AssertEx.logic(null == mInst);
        mInst = new Ut_idc();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before unregistering, so haveInst already reports false
            // while teardown runs; a second call does nothing.
            Ut_idc bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static Ut_idc getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Ut_idc() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    private void closeObj() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="comm">

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            Properties prop = new Properties();
            // The uuid comes from the device the link has just been made with.
            prop.setProperty("uuid", IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid);
            // user_id is added only for a logged-in user, so anonymous connects carry only the
            // uuid.
            if (AcctApiBu.api().tbLogin().isLogined())
                prop.setProperty("user_id", AcctApiBu.api().tbLogin().getLoginParams().nick);

            TBS.Ext.commitEvent(UtPublic.UtEvt.SUCC_CONNECT.name(), prop);
        }

        // Disconnects are not reported.
        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
        }
    };

    // </editor-fold>

}
