/*
 * Opens a joystick picker screen that hosts a JoystickPickerFragment on a frosted-glass page
 * background. Its orientation is locked to whatever the activity underneath uses. The static open
 * method only checks the caller and starts the activity, and no extras are passed.
 */
package com.yunos.tvhelper.ui.rc.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.rc.main.joystickpicker.JoystickPickerFragment;

public class JoystickPickerActivity extends BaseActivity {

    // ---------------------------------------------------------------------

    public static void open(final BaseActivity currAct) {
        // A null caller is rejected here rather than failing later at startActivity.
        AssertEx.logic(null != currAct);
        final Intent intent = new Intent(LegoApp.ctx(), JoystickPickerActivity.class);
        currAct.startActivity(intent);
    }

    // ---------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setBgType returns the fragment, which is why configuration and installation fit in one
        // expression.
        final PageFragment fragment = new JoystickPickerFragment().setBgType(UiAppDef.PageBgType.FROST_GLASS);
        installFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getScreenOrient() {
        // The orientation matches the activity below, so opening the picker never rotates the
        // screen out from under it.
        return ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    }
}
