/*
 * Runs when a Youku login started by the user finishes. If the subclass asks for it, the phone is
 * logged in and the remote account service is available, it asks that service to sync the Youku
 * account. The sync result is only logged.
 */
package com.yunos.tvhelper.ui.app.login;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;

/**
 * Callback of a Youku login started by the user. A helper whose needYkRacctLogin answers true
 * also logs the connected TV in with the same account once the phone is logged in.
 */
public abstract class YkManualLoginHelper implements AcctykPublic.IYkManualLoginCb {

    private String tag() {
        return LogEx.tag(this);
    }

    public abstract boolean needYkRacctLogin();

    @Override
    public void onYkManualLoginComplete(boolean succ, Object... args) {
        LogEx.i(tag(), "logined: " + AcctykApiBu.api().ykLogin().isLogined());
        // The succ flag is not read. Whether the phone is logged in comes from
        // ykLogin().isLogined(), so only the state after the login attempt decides.
        if (needYkRacctLogin() && AcctykApiBu.api().ykLogin().isLogined()
                && RacctApiBu.api().isRacctAvailable()) {
            RacctApiBu.api().racct().syncYkAcct(mSyncListener);
        }
    }

    /**
     * Shared by every sync this helper starts. It only logs the outcome; a failed sync is neither
     * retried nor shown.
     */
    private RacctPublic.IRacctSyncListener mSyncListener = new RacctPublic.IRacctSyncListener() {
        @Override
        public void onRacctSyncResult(boolean succ) {
            LogEx.i(tag(), "tv login with youku account: " + succ);
        }
    };
}
