/*
 * Shows a web page in a WebView. open puts a title and URL into intent extras, and onCreate reads
 * them back and shows the waiting layer of a LayerContainerLayout. initWebView then sets the
 * WebView up and starts loading the URL. The WebViewClient switches to the waiting layer when a
 * page starts and to the body layer when it finishes, and logs load errors. onDestroy destroys the
 * WebView.
 */
package com.yunos.tvhelper.ui.gamestore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.view.LayerContainerLayout;

/**
 * 游戏中心H5页面
 */
public class GameStoreH5Activity extends Activity {

    /**
     * Extra keys shared by open, which writes them, and onCreate, which reads them.
     */
    private static final String URL_PARAMTER = "h5.url";
    private static final String TITLE_PARAMTER = "h5.title";

    /**
     * Layer ids passed to showOneLayer: LAYER_BODY is shown once a page finishes and LAYER_WAITING
     * while it loads.
     */
    private static final int LAYER_BODY = 0;
    private static final int LAYER_WAITING = 1;

    public static void open(final Context context, final String title, final String url) {
        // A null context is ignored, because an intent cannot be started without one.
        if (null == context) {
            return;
        }

        final Intent intent = new Intent(context, GameStoreH5Activity.class);
        intent.putExtra(TITLE_PARAMTER, title);
        intent.putExtra(URL_PARAMTER, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_store_h5_activity);
        getWindow().setBackgroundDrawableResource(R.color.screen_background);
        final Intent intent = getIntent();
        mTitle = intent.getStringExtra(TITLE_PARAMTER);
        // A missing title becomes two spaces, so the log line and later uses never see null.
        if(null==mTitle) {
            mTitle = "  ";
        }

        mUrl = intent.getStringExtra(URL_PARAMTER);
        LogEx.i(tag(), String.format("open h5 page. title: %s, url: %s", mTitle, mUrl));
        mContainerLayout = (LayerContainerLayout)findViewById(R.id.game_store_h5_container_layout);
        mWebView = (WebView)findViewById(R.id.game_store_h5_webview);
        // The waiting layer is shown before loadUrl runs; onPageFinished swaps in the body layer
        // later.
        mContainerLayout.showOneLayer(LAYER_WAITING);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy to release its resources along with the
        // activity.
        mWebView.destroy();
    }

    private void initWebView() {
        mWebView.requestFocus();
        // The client is set before loadUrl, so the start and finish callbacks of this first load
        // reach it.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setLongClickable(false);
        mWebView.clearView();
        // clearCache(true) also removes cached files on disk, so each opening fetches the page
        // again before LOAD_DEFAULT caching applies.
        mWebView.clearCache(true);
        mWebView.loadUrl(mUrl);
        // A transparent WebView lets the window background set in onCreate show behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLongClickable(false);
        final WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
    }

    /**
     * This field initializer runs when the instance is constructed, before onCreate, so the client
     * exists when initWebView uses it.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Each navigation, including redirects and links inside the page, brings the waiting
            // layer back.
            mContainerLayout.showOneLayer(LAYER_WAITING);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

            super.onPageFinished(view, url);
            // onReceivedError only logs, so switching to the body layer depends on this callback
            // alone.
            mContainerLayout.showOneLayer(LAYER_BODY);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The deprecated four-argument onReceivedError is overridden, and on newer platforms
            // WebView calls it only for main-frame errors.
            LogEx.e(tag(), String.format("load page %s error. %d, %s", failingUrl, errorCode, description));
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    private String mUrl;
    private String mTitle;

    private WebView mWebView;
    private LayerContainerLayout mContainerLayout;
}
