/*
 * Launches a screen that hosts a JoystickGroupFragment. The static open method stores the
 * requested mode in RcModeMgr first and then starts the activity, so the mode is already set by
 * the time the new activity is created. onCreate does nothing but install the fragment.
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
import com.yunos.tvhelper.ui.rc.main.rcpad.JoystickGroupFragment;

public class JoystickGroupActivity extends BaseActivity {

    // ---------------------------------------------------------------------

    public static void open(final BaseActivity currAct, final @Nullable RcCommon.RcMode rcMode) {

        AssertEx.logic(null != currAct);

        // A null mode becomes JOYSTICK, so updateJoystickGroupMode always gets a value.
        // RcGroupActivity.open instead skips its update when the mode is null.
        final RcCommon.RcMode mode = (null != rcMode) ? rcMode : RcCommon.RcMode.JOYSTICK;
        // This runs synchronously before startActivity, so the stored mode is in place before the
        // launched activity's onCreate.
        RcModeMgr.getInst().updateJoystickGroupMode(mode);

        final Intent intent = new Intent(LegoApp.ctx(), JoystickGroupActivity.class);
        currAct.startActivity(intent);
    }

    // ---------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PageFragment fragment = new JoystickGroupFragment();
        installFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getScreenOrient() {
        // The system or the sensor decides the orientation here. The guide and picker screens
        // instead follow the activity behind them.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
