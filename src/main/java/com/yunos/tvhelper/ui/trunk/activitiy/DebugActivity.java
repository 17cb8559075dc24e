/*
 * Opens the debug page: open starts this activity, and onCreate installs a new DebugFragment as
 * its content.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.debug.DebugFragment;

/**
 * Hosts DebugFragment, opened from the settings' debug item; no extras.
 */
public class DebugActivity extends BaseActivity {

    public static void open(BaseActivity caller) {
        // Uses the caller as context, so the new activity joins the caller's task.
        caller.startActivity(new Intent(caller, DebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new DebugFragment());
    }
}
