/*
 * Screen that shows the dongle's system info. Open puts the given JSON text into the start intent
 * under "systemInfo". onCreate passes all of the intent's extras to DongleAboutFragment.create and
 * installs that fragment through BaseActivity.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleAboutFragment;

/**
 * Shows the dongle's system info, handed in as the "systemInfo" JSON extra.
 */
public class DongleAboutActivity extends BaseActivity {

    /**
     * Log tag derived from this instance by LogEx.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(Activity act, String systemInfo) {
        act.startActivity(new Intent(act, DongleAboutActivity.class).putExtra("systemInfo", systemInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(DongleAboutFragment.create(getIntent().getExtras()));
    }
}
