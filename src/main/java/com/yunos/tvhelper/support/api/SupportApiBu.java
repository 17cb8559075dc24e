/*
 * Gives the rest of the app static access to the support bundle, found by class name through the
 * lego bundle registry and kept in a static field.
 */
package com.yunos.tvhelper.support.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class SupportApiBu
        extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clearing the static here makes api() look the bundle up again instead of reusing one
        // kept from an earlier creation.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    private static ISupportApi mApi;

    /**
     * The support bundle of the default process, looked up on first use and cached.
     */
    public static ISupportApi api() {
        if (null == mApi) {
            // The cast fails at runtime if the bundle registered under this name does not
            // implement ISupportApi.
            mApi = (ISupportApi) getLegoBundle("com.yunos.tvhelper.support.biz.SupportBizBu");
        }

        return mApi;
    }
}
