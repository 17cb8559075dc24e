/*
 * Gives callers the input boost implementation without a compile-time link to it: the bundle is
 * looked up by class name and cached in a static field.
 */
package com.yunos.tvhelper.inputboost.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class IbApiBu
        extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clearing the cache makes a recreated bundle be looked up afresh.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    private static IIbApi mApi;

    /**
     * The implementing bundle, looked up by its class name on first use and cached.
     */
    public static IIbApi api() {
        if (null == mApi) {
            mApi = (IIbApi) getLegoBundle("com.yunos.tvhelper.inputboost.biz.IbBizBu");
        }

        return mApi;
    }
}
