/*
 * A portrait-locked activity that hosts the personal-center fragment. The static open helper
 * starts it from another BaseActivity. onCreate installs a PcenterFragment that requests the now
 * bar in DEV_BIZ_LOCKED mode.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.personalcenter.PcenterFragment;

public class PcenterActivity extends BaseActivity {

    // <editor-fold defaultstate="collapsed" desc="basic">

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, PcenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and before the fragment is installed.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        // The fragment carries its now-bar request with it; installFragment receives the
        // configured fragment.
        this.installFragment(
                new PcenterFragment()
                        .requestNowbar(
                                new UiAppDef.NowbarParam()
                                        .setMode(UiAppDef.NowbarMode.DEV_BIZ_LOCKED)));
    }

    @Override
    protected void onDestroy() {
        // Only delegates; the activity releases nothing of its own.
        super.onDestroy();
    }

    // </editor-fold>

}
