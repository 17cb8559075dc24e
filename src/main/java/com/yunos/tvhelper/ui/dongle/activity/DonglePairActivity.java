/*
 * Hosts the dongle pairing page fragment, created fresh through DonglePairFragment.create(), and
 * stops the BLE pairing service through DongleBlePairService when the activity is destroyed, so
 * pairing does not outlive its screen.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairFragment;
import com.yunos.tvhelper.ui.dongle.pair.DongleBlePairService;

public class DonglePairActivity extends BaseActivity {

    private DonglePairFragment fragment;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(Activity act) {
        Intent intent = new Intent(act, DonglePairActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the system recreates this activity from saved state, it finishes and launches a
        // fresh instance instead of restoring, so the pairing fragment is always built anew.
        if(savedInstanceState != null){
            finish();
            open(this);
            return;
        }

        fragment = DonglePairFragment.create();
        installFragment(fragment);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DongleBlePairService.stopPair(this);
    }
}
