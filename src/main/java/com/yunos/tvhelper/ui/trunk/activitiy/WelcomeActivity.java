/*
 * Shows a splash page for a fixed delay, then opens the guide screen on first run or the main page
 * otherwise, and finishes itself. Before that, checkFirstRun decides whether a privacy dialog is
 * needed. Accepting it records the choice, clears the update flag and then does the same startup
 * as the no-dialog path. Declining records the refusal and ends the process. The delayed runnable
 * is posted on the app-wide handler, so onDestroy and onBackPressed remove it to keep it from
 * firing after the screen is gone.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.dialog.DialogUtils;
import com.yunos.tvhelper.ui.trunk.utils.FirstRun;
import com.yunos.tvhelper.ui.trunk.welcome.WelcomeFragment;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class WelcomeActivity extends BaseActivity {

    /**
     * Delay in milliseconds before mDelayRunnable runs.
     */
    private static final int WELCOME_DURATION = 1500;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       checkFirstRun(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LegoApp.handler().removeCallbacks(mDelayRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LegoApp.handler().removeCallbacks(mDelayRunnable);
    }

    /**
     * Finishing right after starting the next screen keeps the splash out of the back stack.
     */
    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if (FirstRun.isFirstRun()) {
                GuideActivity.open(WelcomeActivity.this);
            } else {
                MainpageActivity.open(WelcomeActivity.this);
            }
            WelcomeActivity.this.finish();
        }
    };

    @Override
    protected boolean ignoreRacctReq() {
        return true;
    }

    public void checkFirstRun(Bundle savedInstanceState) {
        boolean isTaskRoot = isTaskRoot();
        boolean isNeed = FirstRun.shouldUserPrivacy();
        boolean update = checkPrivacyUpdate();
        // The dialog shows when this is the task's root activity and the privacy step is still
        // needed, or whenever the update flag is set, even when it is not the root; for example, a
        // launch on top of another activity with no update pending skips the dialog.
        if ((isTaskRoot && isNeed) || update) {
            DialogUtils.showSecretDialog(this, new Runnable() {
                @Override
                public void run() {
                    LogEx.d(tag(), "legal dialog onnext st");
                    FirstRun.handleUserPrivacy(false);
                    clearPrivacyUpdate();
                    // On this path LegoApp.init2 is called only after the user accepts.
                    LegoApp.init2();
                    installFragment(new WelcomeFragment());
                    LegoApp.handler().postDelayed(mDelayRunnable, WELCOME_DURATION);
                    LogEx.d(tag(), "legal dialog onnext ed ");
                }
            }, new Runnable() {
                @Override
                public void run() {
                    LogEx.d(tag(), "legal dialog oncannel");
                    FirstRun.handleUserPrivacy(true);
                    // The refusal is recorded before the process is killed, so it is kept for the
                    // next launch and no further startup runs now.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }, update);
        } else {
            LogEx.d(tag(), "unneed legal dialog ");
            LegoApp.init2();
            installFragment(new WelcomeFragment());
            LegoApp.handler().postDelayed(mDelayRunnable, WELCOME_DURATION);
        }
    }

    private boolean checkPrivacyUpdate() {
        // Reads false when the flag was never written.
        return SpMgr.getInst().foreverSp().getBoolean("user_privacy_has_update", false);
    }

    private void clearPrivacyUpdate() {
        SpMgr.getInst().foreverSp().edit().putBoolean("user_privacy_has_update", false).apply();
    }
}
