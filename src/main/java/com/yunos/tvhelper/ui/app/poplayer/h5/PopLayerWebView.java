/*
 * Adds one full-size WebView as its child in both constructors, with a transparent background.
 */
package com.yunos.tvhelper.ui.app.poplayer.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.poplayer.factory.view.base.PopLayerBaseView;

/**
 * PopLayer view type of the app (registered by PlFaceAdapter): a layer showing a web page.
 */
public class PopLayerWebView extends PopLayerBaseView {

    public PopLayerWebView(Context ctx) {
        super(ctx);
        constructor();
    }

    public PopLayerWebView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        constructor();
    }

    private void constructor() {
        WebView webView = new WebView(getContext());
        // Color 0 is fully transparent, so whatever lies under the layer shows through where the
        // page draws nothing.
        webView.setBackgroundColor(0);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
