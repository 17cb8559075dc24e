/*
 * Hosts the dongle settings screen: open starts the activity, and onCreate installs a new
 * DongleSettingFragment through the base activity.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleSettingFragment;

/**
 * The dongle's settings (resolution, picture size, Wi-Fi, reboot, reset).
 */
public class DongleSettingActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Needs an Activity context, so no new-task flag is added to the intent.
     */
    public static void open(Activity act) {
        act.startActivity(new Intent(act, DongleSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every create, so after a configuration change a new fragment instance is
        // installed.
        installFragment(DongleSettingFragment.create());
    }
}
