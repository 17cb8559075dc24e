/*
 * Screen hosting a RaConnectFragment for a number that open passes in the intent extra
 * "remote_assist_number".
 */
package com.yunos.tvhelper.ui.remoteassistant.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.remoteassistant.fragment.RaConnectFragment;

public class RaConnectActivity extends BaseActivity {

    public static void open(BaseActivity baseAct, String number) {
        baseAct.startActivity(new Intent(baseAct, RaConnectActivity.class)
                .putExtra("remote_assist_number", number));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // open always puts the "remote_assist_number" extra; the string is handed as is to
        // RaConnectFragment.create, so the key must match the one used in open.
        installFragment(RaConnectFragment.create(getIntent().getExtras().getString("remote_assist_number")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
