/*
 * Stand-in for WindVane's JS callback (maker's SDK): hands a plugin's answer back to the page's
 * WindVane.call callbacks through the web view.
 */
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.WVWebView;

public class WVCallBackContext {
    private final WVWebView mWebView;
    private final String mCallbackId;

    public WVCallBackContext(WVWebView webView, String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    public WVWebView getWebview() {
        return mWebView;
    }

    public void success() {
        success("{}");
    }

    public void success(WVResult result) {
        result.setResult(WVResult.SUCCESS);
        success(result.toJsonString());
    }

    public void success(String json) {
        reply(true, json);
    }

    public void error() {
        error("{}");
    }

    public void error(WVResult result) {
        result.setResult(WVResult.FAIL);
        error(result.toJsonString());
    }

    public void error(String json) {
        reply(false, json);
    }

    private void reply(boolean ok, String json) {
        if (null != mWebView) {
            mWebView.onCallResult(mCallbackId, ok, null == json ? "{}" : json);
        }
    }
}
