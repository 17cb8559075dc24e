/*
 * Wraps a WebView created in code and turns its loading events into calls on one optional
 * WebViewListener. The chrome client reports each received title and remembers it per URL. The
 * view client signals start, finish and errors, and replays a remembered title when a page
 * finishes so the listener sees it again. Links are loaded inside the same view, and network
 * images are blocked from page start until page finish.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.HashMap;

public class WebViewPage {

    private Context mCtx;

    /**
     * 实现网页控件
     */
    private WebView mWebView;

    /**
     * 页面状态回调
     */
    private WebViewListener mListener;

    /**
     * web 状态监听
     */
    public interface WebViewListener {

        void onPageFinished();

        void onPageStarted();

        void onPageTitle(String title);

        void onReceiverError();
    }

    public WebViewPage(Context ctx) {

        mCtx = ctx;

        // Field initializers run before the constructor body, so both clients and the title map
        // exist when init attaches them.
        init();
    }

    private HashMap<String, String> mUrlTitleMap = new HashMap<>();

    public void registerWebViewListener(WebViewListener listener) {

        mListener = listener;
    }

    public void unregisterWebViewListener() {

        mListener = null;
        // Clearing the title cache here means titles seen earlier are not replayed after a new
        // listener registers.
        mUrlTitleMap.clear();
    }

    public WebView getWebView() {

        return mWebView;
    }

    @SuppressWarnings(value = { "deprecation", "unused" })
    public void init() {

        mWebView = new WebView(mCtx);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.requestFocus();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {

        // Set the view titile
        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
            LogEx.i("cdw", "cdw onReceivedTitle:" + title);

            if (mListener != null) {
                mListener.onPageTitle(title);
            }

            if (null != view.getUrl()) {
                // Keyed by the view's current URL so that onPageFinished can look the title up by
                // its url argument.
                mUrlTitleMap.put(view.getUrl(), title);
            }

        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("intent://") == false) {
                view.loadUrl(url);
            }
            return true; // Return true means the host application handles the url
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Loading stops on the error, and the listener learns only that an error happened, not
            // its code or URL.
            view.stopLoading();

            LogEx.i("cdw", "cdw onReceivedError:" + failingUrl);
            if (mListener != null)
                mListener.onReceiverError();
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (url.startsWith("intent://") == false) {
                super.onPageStarted(view, url, favicon);
                LogEx.i("cdw", "cdw onPageStarted:" + url);
                view.getSettings().setBlockNetworkImage(true);
                if (mListener != null)
                    mListener.onPageStarted();
            }

        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

            super.onPageFinished(view, url);

            LogEx.i("cdw", "cdw onPageFinished:" + url);
            view.getSettings().setBlockNetworkImage(false);
            if (mListener != null)
                mListener.onPageFinished();

            String title = mUrlTitleMap.get(url);
            if (null != title && mListener != null) {
                mListener.onPageTitle(title);
            }

        }
    };
}
