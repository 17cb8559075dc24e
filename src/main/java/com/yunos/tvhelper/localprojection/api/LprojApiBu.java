/*
 * Gives callers the local projection API by looking up the bundle registered under LprojBizBu's
 * class name.
 */
package com.yunos.tvhelper.localprojection.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class LprojApiBu extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    /**
     * The lookup is lazy and cached; onBundleCreate clears the cache, so the next call looks the
     * bundle up again.
     */
    public static ILprojApi api() {
        if (null == mApi) {
            mApi = (ILprojApi) getLegoBundle("com.yunos.tvhelper.localprojection.biz.LprojBizBu");
        }

        return mApi;
    }

    private static ILprojApi mApi;

}
