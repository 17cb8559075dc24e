/*
 * Reports push message clicks to TBS analytics as a process-wide singleton. createInst registers
 * the push listener through the private constructor, and freeInstIf unregisters it and clears the
 * instance. Only CLICK notifications produce an event, tagged with the click source, and every
 * other notification is ignored.
 */
package com.yunos.tvhelper.ui.app.ut;

import com.taobao.statistic.TBS;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushMessageItemBase;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.support.api.UtPublic;

import java.util.Properties;

public class Ut_push {

    // <editor-fold defaultstate="collapsed" desc="basic">

    private String tag() {
        return LogEx.tag(this);
    }

    private static Ut_push mInst;

    public static void createInst() {
        // A second createInst before freeInstIf fails here, so the listener is never registered
        // twice.
        AssertEx.logic(null == mInst);
        mInst = new Ut_push();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Ut_push bak = mInst;
            // The field is cleared first, so haveInst is false during unregistering, and repeated
            // calls are no-ops.
            mInst = null;
            bak.closeObj();
        }
    }

    public static Ut_push getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Ut_push() {
        // Registered with a null tag; closeObj passes the same null when unregistering.
        PushApiBu.api().registerPushListener(mPushListener, null);
    }

    private void closeObj() {
        PushApiBu.api().unregisterPushListener(mPushListener, null);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="push">

    private PushPublic.IPushListener mPushListener = new PushPublic.IPushListener() {
        @Override
        public void onReceivePushMessage(PushMessageItemBase pushMessageItem, PushPublic.PushmsgType type,
                                         PushPublic.PushmsgClickSource clickSource, Object tag) {
            // Other message types, such as arrivals, commit nothing.
            if (PushPublic.PushmsgType.CLICK == type) {
                Properties prop = new Properties();
                // The source is recorded as the enum constant's name.
                prop.setProperty("source", clickSource.name());

                TBS.Ext.commitEvent(UtPublic.UtEvt.PUSHMSG_CLICK.name(), prop);
            }
        }

        // Refresh notifications are not reported.
        @Override
        public void onRefreshPushMessage(Object tag) {
        }
    };

    // </editor-fold>

}
