/*
 * Hosts a single RcFragment for a remote-control mode passed in through the launch intent. open
 * supplies that mode, falling back to the group mode stored in RcModeMgr when the caller passes
 * null. onCreate reads the mode back and installs the fragment.
 */
package com.yunos.tvhelper.ui.rc.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class RcActivity extends BaseActivity {

    private static final String EXTRA_RC_MODE = "rc_mode";

    private String tag() {

        return LogEx.tag(this);
    }

    public static void open(BaseActivity caller, RcCommon.RcMode emMode) {

        if (null == emMode) {
            emMode = RcModeMgr.getInst().getRcGroupMode();
        }

        caller.startActivity(new Intent(caller, RcActivity.class).
                putExtra(EXTRA_RC_MODE, emMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RcCommon.RcMode emMode = (RcCommon.RcMode) getIntent()
                .getSerializableExtra(EXTRA_RC_MODE);
        // The mode is required here; RcFragment.create asserts the same.
        AssertEx.logic(null != emMode);

        installFragment(RcFragment.create(emMode));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected int getScreenOrient() {

        // Left unspecified because the fragment sets portrait or landscape for each selected mode.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    protected boolean enableYay() {

        return false;
    }
}
