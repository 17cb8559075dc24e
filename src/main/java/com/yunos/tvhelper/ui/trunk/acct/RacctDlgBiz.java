/*
 * Drives the remote-account sync that follows a manual login. A single process-wide instance shows
 * the Taobao or Youku login UI. When that login finishes with the user logged in, it asks the
 * remote-account service to sync the account and reports the result as a toast. createInst must
 * run before getInst, and freeInstIf cancels any pending Taobao and Youku syncs. Every remote call
 * is guarded by isRacctAvailable, so while the service is unavailable nothing is started or
 * cancelled.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.login.TbManualLoginHelper;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.trunk.R;

public class RacctDlgBiz {
    // ------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    // ------------------------------------------------------------------

    private static RacctDlgBiz mInst;

    public static void createInst() {
        // A second createInst without a freeInstIf in between fails this logic check.
        AssertEx.logic(null == mInst);
        mInst = new RacctDlgBiz();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before closeObj runs, so haveInst already reports false
            // while the pending syncs are being cancelled.
            RacctDlgBiz inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static RacctDlgBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RacctDlgBiz() {
    }

    private void closeObj() {
        cancelSyncTbAcctIf();
        cancelSyncYkAcctIf();
    }

    // ------------------------------------------------------------------

    public void syncTbAcct(BaseActivity activity) {
        // Cancelling first keeps at most one Taobao sync pending: a repeated call drops the
        // earlier request before showing the login UI again.
        cancelSyncTbAcctIf();
        AssertEx.logic(null != activity);

        LogEx.i(tag(), "hit");

        // When the service is unavailable, no login UI and no toast appear, unlike the completion
        // callback, which reports failure.
        if (RacctApiBu.api().isRacctAvailable()) {
            AcctApiBu.api().tbLogin().showLoginUi(activity, mTbManualLoginHelper);
        }
    }

    public void cancelSyncTbAcctIf() {
        LogEx.i(tag(), "hit");
        if (RacctApiBu.api().isRacctAvailable()) {
            RacctApiBu.api().racct().cancelSyncAcctIf();
        }
    }

    /**
     * Shared by every syncTbAcct call. After the base handling it checks the real login state
     * rather than succ, so a session that is already in place still syncs, and a failed login with
     * no session does nothing at all.
     */
    private TbManualLoginHelper mTbManualLoginHelper = new TbManualLoginHelper() {
        @Override
        public void onTbManualLoginComplete(boolean succ, Object... args) {
            super.onTbManualLoginComplete(succ, args);

            if (AcctApiBu.api().tbLogin().isLogined()) {
                if (RacctApiBu.api().isRacctAvailable()) {
                    RacctApiBu.api().racct().syncAcct(mRacctSyncListener);
                } else {
                    // The service became unavailable between showing the login UI and finishing
                    // the login, so the user sees the failure toast instead of nothing.
                    mRacctSyncListener.onRacctSyncResult(false);
                }
            }
        }

        @Override
        public boolean needTbRacctLogin() {
            return false;
        }
    };

    /**
     * Single result sink for both Taobao and Youku syncs. It uses the application context, so the
     * toast still shows after the calling activity has finished.
     */
    private RacctPublic.IRacctSyncListener mRacctSyncListener = new RacctPublic.IRacctSyncListener() {
        @Override
        public void onRacctSyncResult(boolean succ) {
            int tipResId = succ ? R.string.racct_succ : R.string.racct_failed;
            Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(tipResId), Toast.LENGTH_SHORT)
                    .show();
        }
    };

    // ------------------------------------------------------------------

    public void syncYkAcct(BaseActivity activity) {
        // Same flow as syncTbAcct, but for the Youku login and the Youku-specific cancel and sync
        // calls.
        cancelSyncYkAcctIf();
        AssertEx.logic(null != activity);

        LogEx.i(tag(), "hit");

        if (RacctApiBu.api().isRacctAvailable()) {
            AcctykApiBu.api().ykLogin().showLoginUi(activity, mYkManualLoginHelper);
        }
    }

    public void cancelSyncYkAcctIf() {
        LogEx.i(tag(), "hit");
        if (RacctApiBu.api().isRacctAvailable()) {
            RacctApiBu.api().racct().cancelSyncYkAcctIf();
        }
    }

    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public void onYkManualLoginComplete(boolean succ, Object... args) {
            super.onYkManualLoginComplete(succ, args);

            // Mirrors the Taobao path: it checks the Youku login state and calls syncYkAcct, and
            // results reach the same toast listener.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                if (RacctApiBu.api().isRacctAvailable()) {
                    RacctApiBu.api().racct().syncYkAcct(mRacctSyncListener);
                } else {
                    mRacctSyncListener.onRacctSyncResult(false);
                }
            }
        }

        @Override
        public boolean needYkRacctLogin() {
            return false;
        }
    };

    // ------------------------------------------------------------------

}
