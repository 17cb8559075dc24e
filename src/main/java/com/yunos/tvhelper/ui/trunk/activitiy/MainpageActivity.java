/*
 * Runs the main page: it installs MainpageFragment, waits for an app-update result, opens a
 * pending push message and reports two setting values. The static s_mUserExit flag links
 * onBackPressed to onDestroy. Only a confirmed user exit triggers the second report, the listener
 * teardown and an optional delayed process kill, and while the flag stays set onCreate skips all
 * setup. mIsUpdateChecking records whether the update listener still waits for a result, so
 * onResume registers it again until a result callback clears the flag.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.mainpage.MainpageFragment;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.update.ui.UpdateUiLogic;
import com.yunos.tvhelper.utils.pref.PrefMgr;

import java.util.Properties;

public class MainpageActivity extends BaseActivity {

    /**
     * Boolean extra; when onNewIntent receives it as true, the main fragment is installed again.
     */
    private static final String EXTRA_FORCE_UPDATE = "force_update";

    private long mBackPressedTick;
    private boolean mIsBackPressed;
    /**
     * True from onCreate until any of the three update results arrives, and it gates
     * re-registration in onResume.
     */
    private boolean mIsUpdateChecking;
    /**
     * Static, so it outlives this instance: it is set on the confirming back press and cleared in
     * onDestroy unless a process kill has been scheduled.
     */
    private static boolean s_mUserExit;
    private UiTrunkDef.IUpdateCheckerListener mUpdateListener =
            new UiTrunkDef.IUpdateCheckerListener() {

                @Override
                public void onStartChecking() {
                }

                @Override
                public void onUpdateAvailable() {
                    if(mUpdateUiLogic != null){
                        mUpdateUiLogic.closeObj();
                        mUpdateUiLogic = null;
                    }
                    mUpdateUiLogic = new UpdateUiLogic(MainpageActivity.this);
                    mUpdateUiLogic.start(false);

                    mIsUpdateChecking = false;
                    // Each result callback unregisters the listener and clears mIsUpdateChecking,
                    // so a later onResume does not register it again.
                    UpdateChecker.getInst().unregisterUpdateListenerIf(this);
                }

                @Override
                public void onNoUpdate() {
                    mIsUpdateChecking = false;
                    UpdateChecker.getInst().unregisterUpdateListenerIf(this);
                }

                @Override
                public void onCheckFailed() {
                    mIsUpdateChecking = false;
                    UpdateChecker.getInst().unregisterUpdateListenerIf(this);
                }

            };

    private UpdateUiLogic mUpdateUiLogic;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, MainpageActivity.class));
    }

    public static void openAndForceUpdate(Activity activity){
        Intent intent = new Intent(activity, MainpageActivity.class).putExtra(EXTRA_FORCE_UPDATE, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While the static flag is still set from an earlier exit, no fragment is installed and no
        // update check, push handling or report takes place.
        if (!s_mUserExit) {
            installFragment(new MainpageFragment().requestNowbar(null));

            String pushMsgId;

            // check app update
            mIsUpdateChecking = true;
            UpdateChecker.getInst().registerUpdateListener(mUpdateListener);

            // handle push msg open action if need
            pushMsgId = PushApiBu.api().mgr().takePendingMsgId();
            if (PushApiBu.api().mgr().isValidMsgId(pushMsgId)) {
                PushApiBu.api().mgr().openMsg(this, pushMsgId, PushPublic.PushmsgOpenSrc.SYS_APP_NOTOPEN);
            }

            // do ut report for setting val
            reportSettingVal();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a destroy that follows the confirming back press enters this block; every other
        // destroy skips it.
        if (s_mUserExit) {
            // ut report for setting val change
            reportSettingVal();

            UpdateChecker.getInst().unregisterUpdateListenerIf(mUpdateListener);
            if(mUpdateUiLogic != null){
                mUpdateUiLogic.closeObj();
                mUpdateUiLogic = null;
            }

            // With TERMINATE_APP true, the flag stays set and the process is killed 4000 ms later.
            // Otherwise the flag is reset so that the next onCreate runs normally.
            if (Appcfgs.getInst().getBoolean("TERMINATE_APP", false)) {
                Toast.makeText(LegoApp.ctx(), getString(R.string.debug_killprocess), Toast.LENGTH_SHORT).show();

                // delay kill
                LegoApp.handler().postDelayed(mDelayDestroyRunnable, 4 * 1000);
            } else {
                // only mark once
                s_mUserExit = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first means this code never adds the listener twice, even on the first
        // onResume right after onCreate registered it.
        if (mIsUpdateChecking) {
            UpdateChecker.getInst().unregisterUpdateListenerIf(mUpdateListener);
            UpdateChecker.getInst().registerUpdateListener(mUpdateListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume registers again while no check result has been handled yet.
        UpdateChecker.getInst().unregisterUpdateListenerIf(mUpdateListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false)) {
            installFragment(new MainpageFragment().requestNowbar(null));
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms exit. For example, a press at t=10000 stores the tick and
        // shows the toast. A press at t=11500 gives 1500 < 2000 and finishes, while one at t=12500
        // gives 2500 and only restarts the window.
        if (now - mBackPressedTick < 2 * 1000) {
            super.onBackPressed();
            s_mUserExit = true;
            return;
        }

        mBackPressedTick = now;

        Toast.makeText(this, R.string.mainpage_press_again_to_exit, Toast.LENGTH_SHORT).show();
    }

    private static Runnable mDelayDestroyRunnable = new Runnable() {
        @Override
        public void run() {
            LegoApp.freeIf();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Reads the vibrate and showmsg preferences as booleans and commits them as string properties
     * in one setting_val_update event. It runs on creation and again on user exit.
     */
    private void reportSettingVal() {
        LogEx.i(tag(), "hit");

        Properties props = new Properties();
        props.setProperty("setting_vibrate",
                String.valueOf(PrefMgr.getInst().getBoolean(getString(R.string.pref_key_vibrate))));
        props.setProperty("setting_showmsg",
                String.valueOf(PrefMgr.getInst().getBoolean(getString(R.string.pref_key_showmsg))));

        SupportApiBu.api().ut().commitEvt("setting_val_update", props);
    }

}
