/*
 * Static gateway that finds the interactive-marketing implementation bundle by class name and
 * caches it for later calls.
 */
package com.yunos.tvhelper.interactivemarketing.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class ImktApiBu extends LegoApiBundle {

    // ref
    private static IImktApi mApi;

    // internal
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Dropping the cached reference on create makes the next api() call look the bundle up
        // again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    public static IImktApi api() {
        if (mApi == null) {
            // The bundle is cast directly, so the named class must implement IImktApi.
            mApi = (IImktApi)getLegoBundle("com.yunos.tvhelper.interactivemarketing.biz.ImktBizBu");
        }

        return mApi;
    }

}
