/*
 * Hosts a PrivacyManageFragment in its own screen. open starts it with an explicit intent from a
 * BaseActivity, and onCreate installs a new fragment without reading any extras.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.privacy.PrivacyManageFragment;

public class PrivacyManageActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity fromActivity) {
        Intent intent = new Intent(fromActivity, PrivacyManageActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is not checked, so a fresh fragment is built on each onCreate.
        installFragment(new PrivacyManageFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
