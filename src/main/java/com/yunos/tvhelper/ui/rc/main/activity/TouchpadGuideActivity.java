/*
 * Starts a touchpad guide screen that hosts a TouchpadGuideFragment on a frosted-glass background.
 * open checks that the caller is non-null and starts the activity with no extras.
 */
package com.yunos.tvhelper.ui.rc.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.rc.main.guide.touchpad.TouchpadGuideFragment;

public class TouchpadGuideActivity extends BaseActivity {

    // ---------------------------------------------------------------------

    public static void open(final BaseActivity currAct) {
        AssertEx.logic(null != currAct);
        final Intent intent = new Intent(LegoApp.ctx(), TouchpadGuideActivity.class);
        currAct.startActivity(intent);
    }

    // ---------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * There is no getScreenOrient override here, so the orientation comes from BaseActivity's
     * implementation rather than the BEHIND or UNSPECIFIED values the sibling screens return.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Frosted glass blurs the screen underneath while the guide pages are shown.
        final PageFragment fragment = new TouchpadGuideFragment().setBgType(UiAppDef.PageBgType.FROST_GLASS);
        installFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
