/*
 * Runs a bare WebView as the whole content view. open builds the intent, onCreate loads the url or
 * finishes, back steps through page history, and onDestroy releases the WebView.
 */
package com.yunos.tvhelper.ui.h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

/**
 * Shows one web page and nothing else: the agreement and privacy links of the first-run privacy
 * dialog, opened before the app's bundles are loaded, so it needs none of them. The url comes in
 * the extra "url"; links open in the same view, back goes back in the page's history first.
 */
public class PureWebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void open(Context ctx, String url) {
        AssertEx.logic(null != ctx);
        Intent intent = new Intent(ctx, PureWebViewActivity.class).putExtra(EXTRA_URL, url);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in code instead of from a layout resource, so the WebView is the entire screen.
        mWebView = new WebView(this);
        // Setting any WebViewClient makes link clicks load inside this WebView instead of opening
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // An invalid url closes the activity right away without showing a blank page.
        if (StrUtil.isValidStr(url)) {
            mWebView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first; the activity closes only once there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super releases its resources while the activity is being
        // torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
