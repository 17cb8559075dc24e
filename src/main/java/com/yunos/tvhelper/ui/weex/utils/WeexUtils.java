/*
 * safeParseWeexDo turns a module's JSON argument into a checked object or null; isHostAvailable
 * and host look the module's instance up in the live map of _WeexFragment_sdk.
 */
package com.yunos.tvhelper.ui.weex.utils;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.common.WXModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.weex.data.IWeexDo;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.fragment._WeexFragment_sdk;

/**
 * Helpers of the Weex modules: parsing a page's JSON parameters and finding the fragment that
 * shows the page a module call came from.
 */
public class WeexUtils {

    /**
     * The parameters as an object of cls, or null when they are empty, not JSON of that shape or
     * rejected by its checkValid.
     */
    @Nullable
    public static <T extends IWeexDo> T safeParseWeexDo(String params, Class<T> cls) {
        if (!StrUtil.isValidStr(params)) {
            return null;
        }
        T obj;
        try {
            // fastjson reports malformed JSON as a RuntimeException; it is logged and turned into
            // null rather than reaching the Weex call.
            obj = JSON.parseObject(params, cls);
        } catch (RuntimeException e) {
            LogEx.w("", "parse " + cls.getSimpleName() + " failed: " + e);
            return null;
        }
        // A parse result of null is caught here too, before checkValid is called on it.
        if (null == obj || !obj.checkValid()) {
            return null;
        }
        return obj;
    }

    /**
     * Whether the module's page is still shown by a WeexFragment.
     */
    public static boolean isHostAvailable(WXModule module) {
        // A fragment whose view is gone is absent from the map, and null is never an instance of
        // WeexFragment, so this is false then; a live _WeexFragment_sdk that is not a WeexFragment
        // also gives false.
        return null != module
                && _WeexFragment_sdk.forInstance(module.mWXSDKInstance) instanceof WeexFragment;
    }

    /**
     * The WeexFragment showing the module's page; check isHostAvailable first.
     */
    public static WeexFragment host(WXModule module) {
        AssertEx.logic("host not available", isHostAvailable(module));
        return (WeexFragment) _WeexFragment_sdk.forInstance(module.mWXSDKInstance);
    }
}
