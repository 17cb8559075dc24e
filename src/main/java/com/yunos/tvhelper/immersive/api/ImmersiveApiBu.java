/*
 * Static entry point that resolves the immersive API lazily. On its first call, api() looks up the
 * bundle registered under the ImmersiveBizBu class name and caches it in a static field.
 * onBundleCreate() resets that field, so a recreated bundle triggers a fresh lookup.
 */
package com.yunos.tvhelper.immersive.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class ImmersiveApiBu extends LegoApiBundle {

    private static IImmersiveApi mApi;

    /////////////////////////////////////////////////////////////
    // lifecycle

    @Override
    protected void onBundleCreate() {
        mApi = null; // make sure it's null before api() is called.
    }

    @Override
    protected void onBundleDestroy() {
    }

    /////////////////////////////////////////////////////////////
    // private attr

    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////////////////////////////////////
    // public api

    public static IImmersiveApi api() {
        if (null == mApi) {
            // The cast succeeds because ImmersiveBizBu implements IImmersiveApi.
            mApi = (IImmersiveApi) LegoApiBundle.getLegoBundle("com.yunos.tvhelper.immersive.biz.ImmersiveBizBu");
        }

        return mApi;
    }

}
