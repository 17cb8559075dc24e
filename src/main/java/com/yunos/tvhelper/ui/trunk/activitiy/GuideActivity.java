/*
 * Opens the first-run guide: open starts this activity from another one, and onCreate installs a
 * GuideFragment only on a fresh start.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.guide.GuideFragment;

/**
 * The guide pages shown on the first run. Swiping past the last page leads to the main page and
 * marks the first run done (see GuideFragment).
 */
public class GuideActivity extends BaseActivity {

    /**
     * Log tag derived from this instance through LogEx.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity fromActivity) {
        // An explicit intent with no extras; the new activity goes into the caller's task.
        fromActivity.startActivity(new Intent(fromActivity, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the saved state.
        if (null == savedInstanceState) {
            installFragment(new GuideFragment());
        }
    }
}
