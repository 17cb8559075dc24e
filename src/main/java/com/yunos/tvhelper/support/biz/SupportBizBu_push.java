/*
 * Bundle lifecycle hooks that create the shared Mtoper instance when the bundle is created and
 * release it through freeInstIf when the bundle is destroyed.
 */
package com.yunos.tvhelper.support.biz;

import com.yunos.lego.LegoBundle;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.biz.mtop.Mtoper;

class SupportBizBu_push extends LegoBundle {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        Mtoper.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        Mtoper.freeInstIf();
    }
}
