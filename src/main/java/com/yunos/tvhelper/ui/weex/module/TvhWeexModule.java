/*
 * Three JS-callable methods, each run on the UI thread, forward their arguments to the singleton
 * proxy of their kind; init makes those singletons and freeIf releases them in the reverse order
 * of creation.
 */
package com.yunos.tvhelper.ui.weex.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * The module a Weex page calls (registered as "tvhelper" and "event"): native calls, cloud
 * requests and UT events, each handed to its proxy. init makes the proxies, freeIf frees them.
 */
public class TvhWeexModule extends WXModule {

    public static void init() {
        TvhNativeProxy.createInst();
        TvhMtopProxy.createInst();
        TvhUtProxy.createInst();
    }

    public static void freeIf() {
        TvhUtProxy.freeInstIf();
        TvhMtopProxy.freeInstIf();
        TvhNativeProxy.freeInstIf();
    }

    @JSMethod(uiThread = true)
    public void nativeProxy(String api, String params, JSCallback callback) {
        // Only this call passes the module itself along; utProxy alone has no callback to answer
        // through.
        TvhNativeProxy.getInst().process(this, api, params, callback);
    }

    @JSMethod(uiThread = true)
    public void mtopProxy(String params, JSCallback callback) {
        TvhMtopProxy.getInst().process(params, callback);
    }

    @JSMethod(uiThread = true)
    public void utProxy(String params) {
        TvhUtProxy.getInst().process(params);
    }
}
