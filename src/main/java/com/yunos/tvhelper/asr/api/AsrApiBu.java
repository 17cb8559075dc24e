/*
 * Static entry point to the ASR api. api() looks up the bundle registered as AsrBizBu on first use
 * and caches it, and onBundleCreate clears the cache so the next call looks it up again.
 */
package com.yunos.tvhelper.asr.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class AsrApiBu extends LegoApiBundle {
    // region misc

    private String tag() {
        return LogEx.tag(this);
    }

    // endregion

    // region open api

    private static IAsrApi mApi;

    public static IAsrApi api() {
        if (null == mApi) {
            mApi = (IAsrApi)getLegoBundle("com.yunos.tvhelper.asr.biz.AsrBizBu");
        }

        return mApi;
    }

    // endregion

    @Override
    protected void onBundleCreate() {
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

} // class
