/*
 * Stand-in for WindVane's JS API plugin base (maker's SDK). WVPluginManager makes one per call
 * and hands it the context and the calling web view.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.taobao.windvane.webview.WVWebView;

public abstract class WVApiPlugin {
    protected Context mContext;
    protected WVWebView mWebView;

    public void initialize(Context context, WVWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * Runs one action of the plugin; false when the plugin does not know it.
     */
    public abstract boolean execute(String action, String params, WVCallBackContext callback);
}
