/*
 * Opens the push message list: open starts this activity from a caller, and onCreate installs a
 * new PushmsgFragment.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.pushmsg.PushmsgFragment;

/**
 * Hosts PushmsgFragment, the list of received push messages; no extras.
 */
public class PushmsgActivity extends BaseActivity {

    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, PushmsgActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is not checked, so this runs on every create.
        installFragment(new PushmsgFragment());
    }
}
