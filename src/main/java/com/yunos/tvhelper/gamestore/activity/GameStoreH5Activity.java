/*
 * Shows a web page in a WindVane web view under a title bar, with the title and url taken from the
 * launching intent. onCreate looks up the views, shows the waiting layer, configures the web view
 * and starts loading. The web view client then swaps between the waiting and body layers as each
 * page starts and finishes loading. The web view is destroyed along with the activity.
 */
package com.yunos.tvhelper.gamestore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.view.LayerContainerLayout;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

public class GameStoreH5Activity extends TvhelperActivity {
    private static final String TITLE_PARAMTER = "h5.title";
    private static final String URL_PARAMTER = "h5.url";


    /**
     * These indexes are the reverse of the detail screen's: here the body is layer 0 and waiting
     * is layer 1.
     */
    private static final int LAYER_BODY = 0;
    private static final int LAYER_WAITING = 1;

    /**
     * A null context is ignored; title and url travel as intent extras read back in onCreate.
     */
    public static void open(Context ctx, String title, String url) {
        if(ctx != null) {
            Intent it = new Intent(ctx, GameStoreH5Activity.class);
            it.putExtra(TITLE_PARAMTER, title);
            it.putExtra(URL_PARAMTER, url);
            ctx.startActivity(it);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvhelperContentView(R.layout.game_store_h5_activity, new TvhelperActivity.TvhelperContentCfg().requestTitleBar().requestNowBar());

        Intent it = getIntent();
        mTitle = it.getStringExtra(TITLE_PARAMTER);
        // A missing title becomes two spaces, so the title bar is always given a non-null string.
        if(mTitle == null) mTitle = "  ";
        mUrl = it.getStringExtra(URL_PARAMTER);

        LogEx.i(tag(), String.format("open h5 page. title: %s, url: %s", mTitle, mUrl));

        // Both views must be looked up before initWebView, which uses mWebView and starts the
        // load.
        mContainerLayout = (LayerContainerLayout) findViewById(R.id.game_store_h5_container_layout);
        mWebView = (WVWebView) findViewById(R.id.game_store_h5_webview);
        mContainerLayout.showOneLayer(LAYER_WAITING);

        initWebView();
        initTitlebar(mTitle);
    }



    /**
     * Destroys the web view after the activity is torn down, freeing its resources once the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return getClass().getSimpleName();
    }

    private String mTitle;
    private String mUrl;
    private LayerContainerLayout mContainerLayout;
    private WVWebView mWebView;

    private void initWebView() {
        mWebView.requestFocus();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setLongClickable(false);
        mWebView.clearView();
        // The cache is cleared before loadUrl, so each opening of this screen fetches the page
        // again.
        mWebView.clearCache(true);
        mWebView.loadUrl(mUrl);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.setLongClickable(false);
        WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        settings.setDefaultTextEncodingName("utf-8");

        // 设置AppCache缓存文件
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setAppCacheEnabled(true); // 开启H5(APPCache)缓存功能

    }

    /**
     * Keeps the layers in step with navigation: any new page load, including links followed inside
     * the page, brings the waiting layer back until it finishes.
     */
    private WebViewClient mWebViewClient = new WVWebViewClient(this) {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            mContainerLayout.showOneLayer(LAYER_WAITING);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            mContainerLayout.showOneLayer(LAYER_BODY);
        }

        // Load errors are only logged; the layers are not changed here.
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogEx.e(tag(), String.format("load page %s error. %d, %s", failingUrl, errorCode, description));
        }
    };

    /**
     * Unlike the detail screen, the back button keeps its default handling; no history is
     * involved.
     */
    private void initTitlebar(String title) {
        titlebar().setTitle(title);
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, -1);
        ((TitlebarElem_back) titlebar().getLeftView()).setActivity(this);
    }



    private String tag() {
        return LogEx.tag(this);
    }

}
