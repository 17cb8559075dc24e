/*
 * Stand-in for WindVane's web view client (maker's SDK): the platform's WebViewClient that also
 * puts the WindVane JS bridge into each page a WVWebView finishes loading.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {
    protected Context mContext;

    public WVWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof WVWebView) {
            ((WVWebView) view).injectBridge();
        }
    }
}
