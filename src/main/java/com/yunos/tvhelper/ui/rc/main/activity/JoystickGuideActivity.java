/*
 * Starts a joystick guide screen and installs a JoystickGuideFragment with a transparent page
 * background. Because its orientation follows the activity behind it, it works as an overlay on
 * top of the screen that opened it.
 */
package com.yunos.tvhelper.ui.rc.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.rc.main.guide.joystick.JoystickGuideFragment;

public class JoystickGuideActivity extends BaseActivity {

    // ---------------------------------------------------------------------

    public static void open(final BaseActivity currAct) {
        // The application context builds the intent, and the caller's activity starts it. The new
        // activity therefore joins the caller's task.
        final Intent intent = new Intent(LegoApp.ctx(), JoystickGuideActivity.class);
        currAct.startActivity(intent);
    }

    // ---------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent background lets the screen underneath stay visible around the guide
        // content.
        final PageFragment fragment = new JoystickGuideFragment().setBgType(UiAppDef.PageBgType.TRANSPARENT);
        installFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getScreenOrient() {
        // BEHIND keeps the same orientation as the activity just below this one in the stack.
        return ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    }
}
