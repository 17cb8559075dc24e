/*
 * Sets up and tears down the Weex layer. init prepares Phenix, starts the Weex SDK with
 * WeexImgAdapter, registers the app's module and component, and then initialises TvhWeexModule.
 * freeIf releases only TvhWeexModule.
 */
package com.yunos.tvhelper.ui.weex;

import com.taobao.phenix.intf.Phenix;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.MyScroller;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.weex.adapter.WeexImgAdapter;
import com.yunos.tvhelper.ui.weex.module.TvhWeexModule;

public class WeexBu {

    public static void init() {
        LogEx.i("", "hit");
        // Phenix gets its context first because the image adapter handed to Weex loads through
        // Phenix.instance().
        initPhenix();
        initWeexSdk();
        TvhWeexModule.init();
    }

    public static void freeIf() {
        LogEx.i("", "hit");
        TvhWeexModule.freeIf();
    }

    private static void initPhenix() {
        Phenix.instance().with(LegoApp.ctx());
    }

    private static void initWeexSdk() {
        InitConfig config = new InitConfig.Builder()
                .setImgAdapter(new WeexImgAdapter())
                .build();

        try {
            WXSDKEngine.initialize(LegoApp.ctx(), config);

            // The same module class is registered under two names, "tvhelper" and "event".
            WXSDKEngine.registerModule("tvhelper", TvhWeexModule.class);
            WXSDKEngine.registerModule("event", TvhWeexModule.class);
            WXSDKEngine.registerComponent("my_scroller", MyScroller.class);
        }
        catch (WXException e) {
            LogEx.e("", "init weex engine failed: " + e);
        }
    }
}
