/*
 * Shows the device picker by hosting a DevpickerFragment. open accepts any Activity, not only a
 * BaseActivity, and onCreate installs a fresh fragment without reading the intent.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.devpicker.DevpickerFragment;

public class DevpickerActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, DevpickerActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is not checked, so a new fragment is built on every onCreate.
        installFragment(new DevpickerFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
