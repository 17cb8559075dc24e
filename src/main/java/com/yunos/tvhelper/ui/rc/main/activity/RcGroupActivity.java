/*
 * Launches the remote-control group screen, which hosts a RcGroupFragment. open can pass in a mode
 * chosen elsewhere, and that mode is written to RcModeMgr before the activity starts. If no mode
 * is given, the previously stored group mode is left untouched. The screen leaves orientation
 * unspecified.
 */
package com.yunos.tvhelper.ui.rc.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcModeMgr;
import com.yunos.tvhelper.ui.rc.main.rcpad.RcGroupFragment;

public class RcGroupActivity extends BaseActivity {

    // ---------------------------------------------------------------------

    public static void open(
            final BaseActivity currAct,
            final @Nullable RcCommon.RcMode modeFromOtherPlace) {

        AssertEx.logic(null != currAct);
        // When the mode is null, the update is skipped, so the screen keeps whatever rc-group mode
        // RcModeMgr already holds. This differs from JoystickGroupActivity, which substitutes a
        // default.
        if (null != modeFromOtherPlace) {
            RcModeMgr.getInst().updateRcGroupMode(modeFromOtherPlace);
        }

        final Intent intent = new Intent(LegoApp.ctx(), RcGroupActivity.class);
        currAct.startActivity(intent);
    }

    // ---------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment instance is created on every onCreate, including re-creation after a
        // configuration change.
        final PageFragment fragment = new RcGroupFragment();
        installFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getScreenOrient() {
        // An unspecified orientation lets this screen rotate freely, unlike the overlay-style
        // guide and picker activities.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
