/*
 * Opens the about page: open starts this activity from a caller activity, and onCreate puts a
 * fresh AboutFragment in it.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.about.AboutFragment;

/**
 * Hosts AboutFragment; opened from the settings and the personal center, no extras.
 */
public class AboutActivity extends BaseActivity {

    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create, including one after a recreate.
        installFragment(new AboutFragment());
    }
}
