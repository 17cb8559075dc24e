/*
 * Hosts the dongle remote-control screen: open starts the activity, and onCreate installs a new
 * DongleRemoteControlFragment through the base activity.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleRemoteControlFragment;

/**
 * The dongle's remote control.
 */
public class DongleRemoteControlActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Needs an Activity context, so no new-task flag is added to the intent.
     */
    public static void open(Activity act) {
        act.startActivity(new Intent(act, DongleRemoteControlActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every create, so after a configuration change a new fragment instance is
        // installed.
        installFragment(DongleRemoteControlFragment.create());
    }
}
