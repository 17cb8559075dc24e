/*
 * Acts as a pass-through launcher: it installs the entry page fragment, immediately starts
 * DonglePairActivity and finishes itself, so the user lands on the pairing screen.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.entry.DongleEntryFragment;

public class DongleEntryActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The caller must be a BaseActivity; it supplies the context for the intent.
     */
    public static void open(BaseActivity act) {
        act.startActivity(new Intent(act, DongleEntryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new DongleEntryFragment());
        DonglePairActivity.open(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
