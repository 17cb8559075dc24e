/*
 * Bundle for the remote-control UI. When the bundle is created it creates the RcModeMgr, RcUtil
 * and RinputMgr singletons, and when it is destroyed it frees them in reverse order. It also
 * serves the IUiApi_rc calls that open the remote-control group and joystick group activities.
 */
package com.yunos.tvhelper.ui.rc;

import android.app.Activity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_rc;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.rc.main.RcModeMgr;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.activity.JoystickGroupActivity;
import com.yunos.tvhelper.ui.rc.main.activity.RcGroupActivity;
import com.yunos.tvhelper.ui.rc.rinput.RinputMgr;

class UiRcBu extends LegoBundle implements IUiApi_rc {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        RcModeMgr.createInst();
        RcUtil.createInst();
        RinputMgr.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // Frees in the reverse of creation order, so RinputMgr goes first and RcModeMgr last.
        RinputMgr.freeInstIf();
        RcUtil.freeInstIf();
        RcModeMgr.freeInstIf();
    }

    @Override
    public void openRcGroup(Activity activity) {
        // The activity must be a BaseActivity, or the cast throws ClassCastException.
        RcGroupActivity.open((BaseActivity) activity, null);
    }

    @Override
    public void openJoystickGroup(Activity activity) {
        JoystickGroupActivity.open((BaseActivity) activity, null);
    }
}
