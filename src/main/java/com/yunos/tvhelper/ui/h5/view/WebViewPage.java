/*
 * Wraps one WebView that is built and configured as soon as the page object is constructed, and
 * passes its loading events to at most one registered listener. The two client objects below feed
 * the listener: the chrome client forwards titles and caches them by URL, and the view client
 * reports start, finish and errors. It also switches network image loading off during a load and
 * back on at the end. The title cache lets onPageFinished hand the listener the title again for
 * the URL that just finished. Unregistering drops both the listener and the cache.
 */
package com.yunos.tvhelper.ui.h5.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.h5.util.H5Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;


public class WebViewPage {
    private WeakReference<Context> mCtx;
    private WebView mWebView;
    private WebViewListener mListener;
    /**
     * Written by onReceivedTitle, keyed by the view's URL at that moment, and read by
     * onPageFinished with the finished URL. A later title for the same URL overwrites the earlier
     * one.
     */
    private HashMap<String, String> mUrlTitleMap = new HashMap<>();
    public String TAG = LogEx.tag(this);


    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogEx.i(WebViewPage.this.TAG, "onReceivedTitle:" + title);

            if (mListener != null) {
                mListener.onPageTitle(title);
            }
            // A title that arrives while the view has no URL is forwarded but not cached, so it is
            // not replayed on finish.
            if (view.getUrl() != null) {
                mUrlTitleMap.put(view.getUrl(), title);
            }
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Do not load pages whose certificate failed validation
            handler.cancel();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Loading is halted before the listener hears of the error, so no further content for
            // that load is rendered.
            view.stopLoading();
            LogEx.i(WebViewPage.this.TAG, "onReceivedError:" + failingUrl);
            if (mListener != null) {
                mListener.onReceiverError();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogEx.i(WebViewPage.this.TAG, "onPageStarted:" + url);
            // Images stay blocked from page start until onPageFinished lifts the block, so the
            // document loads before its network images.
            view.getSettings().setBlockNetworkImage(true);
            if (mListener != null) {
                mListener.onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogEx.i(WebViewPage.this.TAG, "onPageFinished:" + url);
            view.getSettings().setBlockNetworkImage(false);
            if (mListener != null) {
                mListener.onPageFinished();
            }
            // The lookup needs the finished URL to match, string for string, the URL seen in
            // onReceivedTitle. The listener can therefore get onPageTitle twice for one load: once
            // on arrival and once here, after onPageFinished.
            if (mUrlTitleMap.get(url) != null) {
                if (mListener != null) {
                    mListener.onPageTitle(mUrlTitleMap.get(url));
                }
            }
        }
    };

    /**
     * init runs here, so getWebView returns a configured view from construction on, before any
     * listener is registered.
     */
    public WebViewPage(Context ctx) {
        mCtx = new WeakReference<Context>(ctx);
        init();

    }

    public void registerWebViewListener(WebViewListener listener) {
        mListener = listener;
    }

    /**
     * Clearing the cache stops titles from an earlier session being replayed to a later listener.
     */
    public void unregisterWebViewListener() {
        mListener = null;
        mUrlTitleMap.clear();
    }

    public WebView getWebView() {
        return mWebView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        // Each call creates a fresh WebView and replaces mWebView; the previous view is left as it
        // was.
        mWebView = new WebView(mCtx.get());

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setBackgroundColor(Color.TRANSPARENT);


        // Mixed-content modes exist only from API 21, so older devices keep the platform default.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The app's user agent is derived from the WebView's default string through
        // H5Util.getAppUa.
        mWebView.getSettings().setUserAgentString(
                H5Util.getAppUa(mWebView.getSettings().getUserAgentString()));

        mWebView.requestFocus();

    }


    public interface WebViewListener {
        void onPageStarted();

        void onPageFinished();

        void onReceiverError();

        void onPageTitle(String title);
    }

}
