/*
 * Implements RcsApi as a bundle whose lifetime drives the RcsSetting singleton: it creates the
 * singleton when the bundle is created and destroys it when the bundle is destroyed. setting()
 * hands out that singleton.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsApi;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsPublic;

class RcsBizBu extends LegoBundle implements RcsApi {

    @Override
    public RcsPublic.ISetting setting() {
        // The assertion reports a call made while no RcsSetting instance exists, for example after
        // the bundle was destroyed.
        AssertEx.logic("will not available until idc comm established",
                RcsSetting.haveInst());

        return RcsSetting.getInst();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        RcsSetting.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        RcsSetting.destroyInst();
    }

} // class RcsBizBu
