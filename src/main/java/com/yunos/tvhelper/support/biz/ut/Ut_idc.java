/*
 * Keeps one process-wide instance that listens for IDC communication events. createInst must be
 * called once before getInst, which asserts that an instance exists. The constructor registers the
 * listener and freeInstIf unregisters it. The listener's handlers are empty, so the instance only
 * keeps a listener attached.
 */
package com.yunos.tvhelper.support.biz.ut;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

public class Ut_idc {

    private static Ut_idc mInst;
    
    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {

        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {

        }

    };

    // ////////////////////////////////// LOG //////////////////////////////////

    private String tag() {
        return LogEx.tag(this);
    }

    // ////////////////////////////////// STATIC COMMON //////////////////////////////////

    public static void createInst() {
        // A second createInst without a freeInstIf in between trips this assertion.
        AssertEx.logic(null == mInst);
        mInst = new Ut_idc();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before closeObj runs, so haveInst already reports false
            // during teardown.
            final Ut_idc bak = mInst;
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

    // ////////////////////////////////// MEMBER //////////////////////////////////

    private Ut_idc() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    private void closeObj() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

}
