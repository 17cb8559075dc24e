/*
 * Runs an OAuth authorize page in a WebView and turns its outcome into a single result for
 * YkLoginUiHelper.mLoginUiListener. When the page navigates to the redirect URL with a code
 * parameter, the code is exchanged through an mtop request, and the returned tokens fill mSession
 * for YkAccessTokenBiz. A failed request and YkAccessTokenBiz both report to
 * mAccessTokenBizListener, which sets DONE_SUCC or DONE_FAILED and finishes the activity.
 * notifyLoginResultIf is called from that listener, from back presses and from onDestroyView, and
 * it sends at most one result.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.acctyk.biz.R;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopTaAccountAuthYoukuCodeReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopTaAccountAuthYoukuCodeResp;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkAccessTokenBiz;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginDef;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_close;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

public class YkLoginFragment extends PageFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * These are layer indexes in the LayerLayout: the WebView's container, the layer shown while a
     * page loads, and the mask shown once an auth code is found.
     */
    private static final int LAYER_CONTENT = 0;
    private static final int LAYER_WAITING = 1;
    private static final int LAYER_MASK = 2;

    private Stat mStat = Stat.IDLE;

    // the webview is the only child of the content layer, both match_parent
    private LayerLayout mLayers;
    private WebView mWebView;

    /**
     * The state only moves forward: IDLE, then H5_GET_AUTH_CODE while the page runs,
     * GET_ACCESS_TOKEN during the mtop request, ACCESS_TOKEN_BIZ while the token is handled, and
     * finally DONE_SUCC or DONE_FAILED.
     */
    private enum Stat {
        IDLE,
        H5_GET_AUTH_CODE,
        GET_ACCESS_TOKEN,
        ACCESS_TOKEN_BIZ,
        DONE_SUCC,
        DONE_FAILED,
    }

    /**
     * This is the error reported when the flow does not reach DONE_SUCC. It stays ERR_TVH_UNDEFINE
     * if the user leaves before any failure is recorded, for example by backing out of the page.
     */
    private MtopPublic.MtopErr mFinalErr = MtopPublic.MtopErr.ERR_TVH_UNDEFINE;

    private YkAccessTokenBiz mAccessTokenBiz;

    /**
     * Cleared by the first notifyLoginResultIf call, which turns every later call into a no-op.
     */
    private boolean mNeedNotifyResult = true;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ///////////////////
        // ui init

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
        ;

        {// title
            titlebar().center(TitleElem_title.class).setTitle(getString(R.string.yklogin_title));
        }

        mLayers = (LayerLayout) view().findViewById(R.id.yk_login_layers);
        mLayers.showOneLayer(LAYER_CONTENT);

        {
            // 1st, create webview
            mWebView = new WebView(activity());

            // 2nd, set webview's normal flags

            // allow passive mixed content only, as a modern browser does
            if(Build.VERSION.SDK_INT >= 21){
                mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // enable javascript
            mWebView.getSettings().setJavaScriptEnabled(true);

            // enable DomStorage for html5
            mWebView.getSettings().setDomStorageEnabled(true);

            // set webview's default charset
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");

            // set webview's client
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.setWebChromeClient(new WebChromeClient());

            // 3rd, add webview to layer
            ((ViewGroup) mLayers.getLayer(LAYER_CONTENT)).addView(mWebView,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            // 4th, load url
            mWebView.loadUrl(getLoginUrl());
        }

        // The state leaves IDLE only here, after the load is requested; from this point
        // shouldOverrideUrlLoading accepts auth codes.
        AssertEx.logic(checkStat("init", Stat.IDLE));
        mStat = Stat.H5_GET_AUTH_CODE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Async work is stopped before the views are released: YkAccessTokenBiz is closed and any
        // pending access-token request for this listener is cancelled.
        if (null != mAccessTokenBiz) {
            mAccessTokenBiz.closeObj();
            mAccessTokenBiz = null;
        }

        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_getAccessToken);

        // remove the webview from its layer, then destroy it
        if (null != mWebView) {
            ((ViewGroup)mLayers.getLayer(LAYER_CONTENT)).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        mLayers = null;
        // This runs last, so it sees any result that arrived before teardown. An unfinished flow,
        // for example one still in H5_GET_AUTH_CODE, is reported as a failure with mFinalErr.
        notifyLoginResultIf();
    }

    @Override
    public boolean onBackPressed() {
        // The WebView takes the back key only while the login page is active and has history. In
        // any later state, checkStat logs a warning and the key goes to the activity.
        boolean bHandleByWebview = checkStat("back pressed", Stat.H5_GET_AUTH_CODE)
                && null != mWebView && mWebView.canGoBack();

        if (bHandleByWebview) {
            //1, intercept system back key event, when webview can goback
            mWebView.goBack();
        }

        else {
            //2, or as the fragment can't handle, will close the activity automatically
            notifyLoginResultIf();
        }

        //3, return result
        // true, tell activity that the fragment handled this event
        // false, let activity handle this event
        return bHandleByWebview;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_yk_login, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.YOUKU_LOGIN;
    }

    /**
     * Returns true when mStat equals any of args. Otherwise it logs op, the current state and the
     * expected states: for example, DONE_FAILED checked against DONE_SUCC logs expected "DONE_SUCC
     * ".
     */
    private boolean checkStat(String op, Stat... args) {
        AssertEx.logic(StrUtil.isValidStr(op));
        AssertEx.logic(args.length > 0);

        boolean bOk = false;
        String expectedStat = "";
        for (int i = 0; i < args.length; ++i) {
            expectedStat = expectedStat + args[i] + " ";

            if (mStat == args[i]) {
                bOk = true;
                break;
            }
        }

        if (!bOk) {
            LogEx.w(tag(), "check stat failed for [" + op + "], current: " + mStat + ", expected: " + expectedStat);
        }

        return bOk;
    }

    /**
     * Filled from the token response, handed to YkAccessTokenBiz, and passed to the UI listener on
     * success. It is created up front and never reassigned, so it is never null.
     */
    private YkLoginDef.YkLoginSession mSession = new YkLoginDef.YkLoginSession();

    private void onGetAuthCode(String authCode) {
        // Only shouldOverrideUrlLoading calls this, and it has already checked the state and that
        // the code is not empty.
        AssertEx.logic(StrUtil.isValidStr(authCode));
        AssertEx.logic(checkStat("on get login code", Stat.H5_GET_AUTH_CODE));
        LogEx.i(tag(), "auth code: " + authCode);

        mStat = Stat.GET_ACCESS_TOKEN;
        // The mask stays shown for the rest of the flow, because no later step in this class hides
        // it.
        mLayers.showLayer(LAYER_MASK);

        MtopTaAccountAuthYoukuCodeReq req = new MtopTaAccountAuthYoukuCodeReq();
        req.code = authCode;
        SupportApiBu.api().mtop().sendReq(req, MtopTaAccountAuthYoukuCodeResp.class, mMtopListener_getAccessToken);
    }

    private MtopPublic.IMtopListener<MtopTaAccountAuthYoukuCodeResp> mMtopListener_getAccessToken =
            new MtopPublic.IMtopListener<MtopTaAccountAuthYoukuCodeResp> () {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaAccountAuthYoukuCodeResp mtopRespDo,
                MtopPublic.MtopDataSource emSource) {
            AssertEx.logic(checkStat("auth code resp", Stat.GET_ACCESS_TOKEN));
            LogEx.i(tag(), "hit, auth code resp: " + mtopRespDo.toString());

            // Only these four token fields are copied into mSession before YkAccessTokenBiz
            // receives it.
            mSession.accessToken = mtopRespDo.accessToken;
            mSession.expiresIn = mtopRespDo.expiresIn;
            mSession.refreshToken = mtopRespDo.refreshToken;
            mSession.tokenType = mtopRespDo.tokenType;

            mStat = Stat.ACCESS_TOKEN_BIZ;
            AssertEx.logic(null == mAccessTokenBiz);
            mAccessTokenBiz = new YkAccessTokenBiz(mSession, mAccessTokenBizListener);
            mAccessTokenBiz.run();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
            AssertEx.logic(checkStat("auth code resp", Stat.GET_ACCESS_TOKEN));
            LogEx.e(tag(), "hit, auth code err: " + emErr);

            // The state moves to ACCESS_TOKEN_BIZ even though no YkAccessTokenBiz runs. This lets
            // the direct call into mAccessTokenBizListener pass its state assert, so a request
            // error ends the flow exactly like a YkAccessTokenBiz failure.
            mStat = Stat.ACCESS_TOKEN_BIZ;
            AssertEx.logic(null == mAccessTokenBiz);
            mAccessTokenBizListener.onYkLoginFailed(emErr);
        }
    };

    private YkLoginDef.IYkLoginListener mAccessTokenBizListener = new YkLoginDef.IYkLoginListener() {
        @Override
        public void onYkLoginSucc(@NonNull YkLoginDef.YkLoginSession session) {
            AssertEx.logic(checkStat("access token biz", Stat.ACCESS_TOKEN_BIZ));
            LogEx.i(tag(), "hit, access token biz succ");

            mStat = Stat.DONE_SUCC;

            // If the activity is detached, only the state changes here, and the result is left to
            // a later notifyLoginResultIf call such as the one in onDestroyView.
            if (stat().isActivityAttached()) {
                activity().finish();
                notifyLoginResultIf();
            }
        }

        @Override
        public void onYkLoginFailed(MtopPublic.MtopErr emErr) {
            AssertEx.logic(checkStat("access token biz", Stat.ACCESS_TOKEN_BIZ));
            LogEx.e(tag(), "hit, access token biz failed: " + emErr);

            mStat = Stat.DONE_FAILED;
            mFinalErr = emErr;

            if (stat().isActivityAttached()) {
                activity().finish();
                notifyLoginResultIf();
            }
        }
    };

    private void notifyLoginResultIf() {
        LogEx.i(tag(), "need notify: " + mNeedNotifyResult);
        if (!mNeedNotifyResult) {
            return;
        }

        mNeedNotifyResult = false;
        // Only DONE_SUCC counts as success; every other state reports failure. If mLoginUiListener
        // is null, the result is dropped, yet mNeedNotifyResult stays false.
        if (checkStat("on destroy", Stat.DONE_SUCC)) {
            LogEx.i(tag(), "notify succ");

            if (null != YkLoginUiHelper.mLoginUiListener) {
                YkLoginUiHelper.mLoginUiListener.onYkLoginSucc(mSession);
            }
        }

        else {
            LogEx.w(tag(), "notify failed");

            if (null != YkLoginUiHelper.mLoginUiListener) {
                YkLoginUiHelper.mLoginUiListener.onYkLoginFailed(mFinalErr);
            }
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the redirect once a code is taken from
            // it. Other URLs, and any URL after the first code (the state is then no longer
            // H5_GET_AUTH_CODE), load normally.
            boolean bShouldOverride = false;
            if (checkStat("should override", Stat.H5_GET_AUTH_CODE)) {
                String authCode = tryParseAuthCode(url);
                if (StrUtil.isValidStr(authCode)) {
                    bShouldOverride = true;
                    onGetAuthCode(authCode);
                }
            }

            return bShouldOverride;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // onDestroyView nulls mLayers, so layers are changed only while stat().haveView()
            // holds.
            if (stat().haveView()) {
                mLayers.showLayer(LAYER_WAITING);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (stat().haveView()) {
                mLayers.hideLayer(LAYER_WAITING);
            }

            // A close button sits at LEFT_2, beside the back button at LEFT_1, only while the page
            // has history. The haveElemAt checks keep it from being added twice or removed when it
            // is absent.
            if (stat().haveView()) {// show a close button while the webview can go back
                if (view.canGoBack()) {
                    if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.LEFT_2)) {
                        titlebar().setElemAt(new TitleElem_close(), TitlebarDef.TitlebarRoomId.LEFT_2);
                    }
                } else {
                    if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.LEFT_2)) {
                        titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.LEFT_2);
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of proceeding.
            handler.cancel();
        }
    };

    /**
     * The redirect_uri here must be the same prefix that tryParseAuthCode matches; otherwise no
     * code is ever found.
     */
    private static String getLoginUrl() {
        return String.format(
                "https://openapi.youku.com/v2/oauth2/authorize?client_id=%s&response_type=code&state=tvhelper&redirect_uri=%s",
                "YOUR_CLIENT_ID", "https://oauth-redirect.example");
    }

    /**
     * Returns the code parameter only for URLs that start with the redirect prefix, and null for
     * any other URL. For example, the prefix followed by ?code=abc&state=tvhelper gives "abc",
     * while a redirect without a code gives null, which the caller ignores.
     */
    private static String tryParseAuthCode(String url) {
        String authCode = null;
        if (StrUtil.isValidStr(url) && url.startsWith("https://oauth-redirect.example")) {
            Uri uri = Uri.parse(url);
            authCode = uri.getQueryParameter("code");
        }

        return authCode;
    }

}
