/*
 * Shows a product web page in a WVWebView under a title bar with back and close buttons, in the
 * same order and with the same navigation as the plain WebView screen. onCreate reads the URL,
 * then installs the layout and title bar, then sets up the web view. The web view's cache is
 * cleared before the first load, and onDestroy only removes the web view's child views. The client
 * toggles a loading view and holds back images while a page loads; the chrome client mirrors page
 * titles into the title bar.
 */
package com.yunos.tvhelper.videopush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

public class WVProductDetailActivity extends TvhelperActivity {
    private WVWebView mWebView;

    private View mLoadingView;

    /**
     * Null when the intent has no product URL extra.
     */
    private String mUrl;

    /**
     * Set to this activity in onCreate.
     */
    private Activity mActivity;

    @Override
    protected String getActivityNameForUsertrack() {
        return "ProductDetail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // Must run before initUI, which loads mUrl.
        initData(getIntent());

        initHeader();

        initUI();
    }

    public void initData(Intent intent) {
        String url = intent.getStringExtra(MovieConstants.MOVIE_PRODUCT_URL);
        if (null != url) {
           // The suffix begins with "&", so the incoming URL must already have a query string for
           // the result to stay valid.
           mUrl = url + MovieConstants.TVHELPER_TAOBAO_TTID;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the web view's child views; the web view itself stays in its layout.
        mWebView.removeAllViews();
    }

    private void initHeader() {
        // Uses the layout that holds the WVWebView; initUI's lookups depend on it being set first.
        setTvhelperContentView(R.layout.activity_movie_product_wv, (new TvhelperActivity.TvhelperContentCfg()).requestTitleBar());

        titlebar().setLeftRightView(R.layout.titlebar_elem_webback, 0);

        TitlebarElem_back backBtn = (TitlebarElem_back)titlebar().getLeftView().findViewById(R.id.web_back);
        backBtn.setOnClickListener(mBackListener);

        View closeBtn = titlebar().getLeftView().findViewById(R.id.web_close);
        closeBtn.setOnClickListener(mCloseListener);
    };

    /**
     * Goes back one page when history exists and finishes the activity only when it does not.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                WVProductDetailActivity.this.finish();
            }
        }
    };

    /**
     * Finishes at once, ignoring web history.
     */
    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        public void onClick(View v) {
            WVProductDetailActivity.this.finish();
        }
    };

    private void initUI() {        
        // The view is cast to WVWebView, so the layout must declare that type under this id.
        mWebView =(WVWebView) findViewById(R.id.movie_product_view_wm);
        mWebView.requestFocus();
        mWebView.getSettings().setSavePassword(false);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.clearView();
        // Passing true also removes cached files on disk, so the first page is fetched from the
        // network.
        mWebView.clearCache(true);

        mWebView.loadUrl(mUrl);

        mLoadingView = this.findViewById(R.id.loading_view);
    }

    /**
     * Copies each reported page title into the title bar.
     */
    WVWebChromeClient mWebChromeClient = new WVWebChromeClient() {          
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titlebar().setTitle(title);
        }
    };

    // mActivity is still null while fields are initialized, so the activity itself is passed
    WVWebViewClient webViewClient = new WVWebViewClient(WVProductDetailActivity.this) {     
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps link navigation inside this web view, so the back handlers can step through
            // it.
            view.loadUrl(url);
            return false;
        }

        // Handles the error without calling the base handler: it logs, stops loading and blanks
        // the view.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogEx.i(tag(), "onReceivedError:" + description + "errorCode:" + errorCode + "failingUrl:" + failingUrl);
            view.stopLoading();
            view.clearView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogEx.i(tag(), "onPageStarted:" + url);            
            mLoadingView.setVisibility(View.VISIBLE);
            // Holds back network images until onPageFinished releases them, so text shows before
            // pictures.
            view.getSettings().setBlockNetworkImage(true);     
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogEx.i(tag(), "onPageFinished:" + url);
            // Hides the loading indicator and re-enables network images, which then load for the
            // finished page.
            mLoadingView.setVisibility(View.GONE);
            view.getSettings().setBlockNetworkImage(false);      
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            LogEx.i(tag(), "onLoadResource:" + url);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Consumes the back key only when there is page history; otherwise the base class decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
