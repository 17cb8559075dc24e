/*
 * Opens the settings: open starts this activity from a caller, and onCreate fills it with a new
 * SettingFragment.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.setting.SettingFragment;

/**
 * Hosts SettingFragment; no extras.
 */
public class SettingActivity extends BaseActivity {

    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed on each create, recreates included.
        installFragment(new SettingFragment());
    }
}
