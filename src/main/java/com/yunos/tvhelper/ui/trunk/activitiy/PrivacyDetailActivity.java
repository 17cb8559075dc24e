/*
 * Shows the detail for one permission in a PrivacyDetailFragment. open stores the permission name
 * as the "permission" string extra, and onCreate reads it back and passes it to
 * PrivacyDetailFragment.create.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.privacy.PrivacyDetailFragment;

public class PrivacyDetailActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(final BaseActivity activity,final String permission) {
        final Intent intent = new Intent(activity, PrivacyDetailActivity.class);
        intent.putExtra("permission", permission);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The "unknow" fallback applies only when getIntent returns null; an intent without the
        // extra passes null instead.
        installFragment(PrivacyDetailFragment.create(getIntent()!=null?getIntent().getStringExtra("permission"):"unknow"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
