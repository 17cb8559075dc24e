/*
 * Ties the app-level UI helpers to the Lego bundle lifecycle. Creation builds the font,
 * device-ability, online-config, Weex, poplayer and Yay helpers in a fixed order, and destruction
 * releases them in exactly the reverse order. Start then sets up the poplayer helper.
 */
package com.yunos.tvhelper.ui.app;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.devability.OnlineCfgs;
import com.yunos.tvhelper.ui.app.misc.FontMgr;
import com.yunos.tvhelper.ui.app.poplayer.PoplayerMgr;
import com.yunos.tvhelper.ui.app.yay.YayHelper;
import com.yunos.tvhelper.ui.weex.WeexBu;

class UiAppBu extends LegoBundle {

    private String tag() {return LogEx.tag(this);}


    @Override
    protected void onBundleCreate() {
        FontMgr.createInst();
        DevAbility.createInst();
        OnlineCfgs.createInst();
        WeexBu.init();
        PoplayerMgr.createInst();
        YayHelper.createInst();
    }


    /**
     * Mirrors onBundleCreate in reverse; keep the two lists in step when adding or removing a
     * helper.
     */
    @Override
    protected void onBundleDestroy() {
        YayHelper.freeInstIf();
        PoplayerMgr.freeInstIf();
        WeexBu.freeIf();
        OnlineCfgs.freeInstIf();
        DevAbility.freeInstIf();
        FontMgr.freeInstIf();
    }


    /**
     * Relies on onBundleCreate having made the PoplayerMgr instance that getInst() returns. The
     * setup uses the application context from LegoApp, not an activity.
     */
    @Override
    protected void onBundleStart() {
        super.onBundleStart();
        PoplayerMgr.getInst().setup(LegoApp.ctx());
    }


    @Override
    protected void onBundleStop() {
        super.onBundleStop();
    }

}
