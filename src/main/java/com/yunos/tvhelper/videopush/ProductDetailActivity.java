/*
 * Shows a product web page in a plain WebView under a title bar with back and close buttons.
 * onCreate reads the URL, then sets the layout and title bar, then sets up the WebView. That order
 * matters, because initUI finds views that initHeader's layout provides and loads the mUrl that
 * initData sets. While a page loads, the client shows a loading view and holds back network
 * images; the chrome client copies each page title into the title bar. Both the title-bar back
 * button and the back key step through web history before leaving the screen.
 */
package com.yunos.tvhelper.videopush;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

/**
 * Covers the deprecated setSavePassword and clearView calls in initUI and the error handler.
 */
@SuppressWarnings("deprecation")
public class ProductDetailActivity extends TvhelperActivity {

    private WebView mWebView;
    
    /**
     * The WebView's parent; kept so onDestroy can detach the WebView before destroying it.
     */
    private FrameLayout mWebVeiwContainer;
    
    private View mLoadingView;
    
    /**
     * Stays null when the intent carries no product URL extra.
     */
    private String mUrl;
      
    @Override
    protected String getActivityNameForUsertrack() {
        return "ProductDetail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, since initUI loads mUrl.
        initData(getIntent());

        initHeader();
        
        initUI();
    }

    public void initData(Intent intent) {
        // When the extra is missing, mUrl keeps its earlier value, which is null on a first
        // create.
        String url = intent.getStringExtra(MovieConstants.MOVIE_PRODUCT_URL);
        if (null != url) {
           // For example, "…/item?id=5" becomes "…/item?id=5&ttid=…", which relies on the URL
           // already having a "?".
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
        // The WebView is detached from the view tree, its history and child views are cleared, and
        // only then is it destroyed, so nothing holds it while it is torn down.
        mWebVeiwContainer.removeView(mWebView);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    private void initHeader() {
        // Installs the product layout with a title bar; every findViewById in initUI depends on
        // this running first.
        setTvhelperContentView(R.layout.activity_movie_product, (new TvhelperActivity.TvhelperContentCfg()).requestTitleBar());
        
        // This title-bar layout supplies both the web_back and web_close views looked up below.
        titlebar().setLeftRightView(R.layout.titlebar_elem_webback, 0);
        
        TitlebarElem_back backBtn = (TitlebarElem_back)titlebar().getLeftView().findViewById(R.id.web_back);
        backBtn.setOnClickListener(mBackListener);
        
        View closeBtn = titlebar().getLeftView().findViewById(R.id.web_close);
        closeBtn.setOnClickListener(mCloseListener);
    };

    /**
     * Assigned when the activity is constructed, so it exists before initHeader uses it. It goes
     * back one page and finishes the activity only when there is no history left.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                ProductDetailActivity.this.finish();
            }
        }
    };

    /**
     * Leaves the screen at once, whatever the web history holds.
     */
    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        public void onClick(View v) {
            ProductDetailActivity.this.finish();
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        mWebVeiwContainer = (FrameLayout) findViewById(R.id.product_webview_container);
        mWebView =(WebView) findViewById(R.id.movie_product_view);         
        // JavaScript and DOM storage are turned on so pages that build themselves with scripts can
        // render.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Gives the WebView focus, so key input goes to the page.
        mWebView.requestFocus();
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient); 
        mWebView.clearView();
        mWebView.loadUrl(mUrl);

        mLoadingView = this.findViewById(R.id.loading_view);
    }

    /**
     * Each time a page reports its title, the title bar is updated to match.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titlebar().setTitle(title);
        }
    };

    WebViewClient webViewClient = new WebViewClient() {     
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the new link in this same WebView, so navigation stays inside the screen and
            // adds to its history.
            view.loadUrl(url);
            return false;
        }

        // Stops the failing load and blanks the view after logging; the loading view is left as
        // onPageStarted set it.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogEx.i(tag(), "onReceivedError:" + description + "errorCode:" + errorCode + "failingUrl:" + failingUrl);
            view.stopLoading();
            view.clearView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogEx.i(tag(), "onPageStarted:" + url);
            mLoadingView.setVisibility(View.VISIBLE);
            // Images are held back until onPageFinished clears this flag, so the page's text and
            // layout show first.
            view.getSettings().setBlockNetworkImage(true);     
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogEx.i(tag(), "onPageFinished:" + url);
            // Hides the loading view and lets the held-back images load.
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
        // The back key is consumed only when there is page history. Otherwise the base class
        // handles it, which usually closes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }       
        return ret;
    }

    /**
     * A log tag taken from this activity, used by every log line in the web client.
     */
    private String tag() {
        return LogEx.tag(this);
    }

}
