/*
 * Finds the link implementation by its bundle class name and caches it in a static field for every
 * caller.
 */
package com.yunos.tvhelper.idc.api;

import com.yunos.lego.LegoApiBundle;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class IdcApiBu
        extends LegoApiBundle {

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
     * Static, so one cached lookup serves every caller until onBundleCreate clears it.
     */
    private static IIdcApi mApi;

    /**
     * The bundle is looked up on first use and cached. onBundleCreate clears the cache so it is
     * looked up again.
     */
    public static IIdcApi api() {
        if (null == mApi) {
            mApi = (IIdcApi) getLegoBundle("com.yunos.tvhelper.idc.biz.IdcBizBu");
        }

        return mApi;
    }
}
