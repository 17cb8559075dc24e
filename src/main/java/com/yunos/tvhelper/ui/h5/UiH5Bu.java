/*
 * Provides the app's in-app web (H5) support as a bundle. onBundleCreate sets up the WindVane web
 * container with device and app parameters and JS bridge plugins, creates the shared H5MtopUtil
 * instance, and registers a handler for URL push messages; onBundleDestroy undoes these.
 * openBrowser opens a page in WindVaneActivity, going through the login UI first when the options
 * ask for it. A URL push message first tries its native URL through a system intent and falls back
 * to the in-app browser for an http or https web URL.
 */
package com.yunos.tvhelper.ui.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.extra.jsbridge.TBUploadService;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.taobao.windvane.util.TaoLog;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.push.api.Pushmsg_url;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_h5;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.ut.AppUt;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.plugin.H5BridgePlugin;
import com.yunos.tvhelper.ui.h5.plugin.NativePlugin;
import com.yunos.tvhelper.ui.h5.util.H5MtopUtil;

class UiH5Bu extends LegoBundle implements IUiApi_h5 {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // On API 15 and below, AsyncTask is loaded and initialized here, during bundle creation
        // and on the calling thread; any error from that is ignored.
        if (Build.VERSION.SDK_INT <= 15) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignored) {
            }
        }
        // WindVane logging is switched on only in dev mode.
        TaoLog.setLogSwitcher(SupportApiBu.api().appcfg().isDevMode());
        initWindVane();
        H5MtopUtil.createInst();

        // Only URL-type push messages reach mPushmsgHandler, so its cast to Pushmsg_url depends on
        // this registration; onBundleDestroy removes it.
        PushApiBu.api().mgr().registerMsgHandler(PushPublic.PushmsgType.URL, mPushmsgHandler);
    }

    @Override
    protected void onBundleDestroy() {
        PushApiBu.api().mgr().unregisterMsgHandlerIf(PushPublic.PushmsgType.URL);
        H5MtopUtil.freeInst();
        unInitWindVane();
    }

    @Override
    public void openBrowser(Activity activity, UiH5Public.UiH5Opt opt) {
        AssertEx.logic(null != activity);
        AssertEx.logic(null != opt);
        LogEx.i(tag(), "opt: " + opt.toString());
        // The activity and opt go to showLoginUi as extra args and come back as args[0] and
        // args[1] in mYkManualLoginHelper, which then opens the page.
        if(opt.mNeedLogin) {
            AcctykApiBu.api().ykLogin().showLoginUi(activity, mYkManualLoginHelper, activity, opt);
        } else {
            WindVaneActivity.open(activity, opt);
        }
    }

    @Override
    public void openExtBrowser(Activity activity, String url) {
        AssertEx.logic(null != activity);
        AssertEx.logic(StrUtil.isValidStr(url));
        // The view intent carries FLAG_ACTIVITY_NEW_TASK, so the external app starts in its own
        // task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can open the URL, or the start fails in another way, the error is logged and a
        // short toast is shown using the application context.
        try {
            activity.startActivity(intent);
        } catch (final Exception err) {
            LogEx.e(tag(), "open url failed: " + err.toString());
            Toast.makeText(LegoApp.ctx(), R.string.open_ext_browser_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void initWindVane() {
        WVAppParams params = new WVAppParams();
        // The same taid value is used for both imei and imsi.
        params.imei = SupportApiBu.api().taid().getTaid();
        params.imsi = SupportApiBu.api().taid().getTaid();
        params.appKey = SupportApiBu.api().secguard().appKey();
        params.appVersion = LegoApp.verName();

        WindVaneSDK.init(LegoApp.ctx(), "image", params);
        // H5 pages call these bridge plugins by their registered names.
        WVPluginManager.registerPlugin("TVHWebHandler", H5BridgePlugin.class);
        WVPluginManager.registerPlugin("WVNative", NativePlugin.class);
        WVAPI.setup();
        WVCamera.registerUploadService(TBUploadService.class);
    }

    private void unInitWindVane() {
        WVPluginManager.unregisterPlugin("TVHWebHandler");
    }

    /**
     * The args order must match openBrowser's showLoginUi call: a Context first, then the UiH5Opt.
     */
    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public void onYkManualLoginComplete(boolean done, Object... args) {
            super.onYkManualLoginComplete(done, args);
            // The page opens only if the user ends up logged in, whatever the done flag says.
            if(AcctykApiBu.api().ykLogin().isLogined()) {
                WindVaneActivity.open((Context) args[0], (UiH5Public.UiH5Opt) args[1]);
            }
        }

        @Override
        public boolean needYkRacctLogin() {
            return true;
        }
    };

    private PushPublic.IPushmsgHandler mPushmsgHandler = new PushPublic.IPushmsgHandler() {
        @Override
        public void openMsg(Activity activity, PushmsgBase msgBase) {
            Pushmsg_url msg = (Pushmsg_url) msgBase;
            // The native URL takes priority; the web URL is tried only when the native one fails.
            // For example, an empty native_url logs "empty url" and returns false, so an https url
            // then opens in the in-app browser.
            if (!openNativeUrlIf(activity, msg.native_url)) {
                openUrlIf(activity, msg.url);
            }
        }

        private boolean openNativeUrlIf(Activity activity, String url) {
            boolean ret = false;
            if (!StrUtil.isValidStr(url)) {
                LogEx.e(tag(), "empty url");
            } else {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    LogEx.e(tag(), "null uri");
                } else {
                    try {
                        // This is an implicit view intent; only ActivityNotFoundException is
                        // caught, and only a successful start records the open with source "push".
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        AppUt.commitOpenUri(uri, "push");
                        ret = true;
                    } catch (ActivityNotFoundException e) {
                        LogEx.e(tag(), "ActivityNotFoundException: " + e.toString());
                    }
                }
            }
            LogEx.i(tag(), "open " + url + " result: " + ret);
            return ret;
        }

        private boolean openUrlIf(Activity activity, String url) {
            boolean ret = false;
            if (!StrUtil.isValidStr(url)) {
                LogEx.e(tag(), "empty url");
            } else {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    LogEx.e(tag(), "null uri");
                }
                else if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
                    LogEx.e(tag(), "not http or https");
                }
                else {
                    // ret becomes true once the URL passes validation, before openBrowser runs, so
                    // it reports a valid URL rather than a confirmed page open.
                    ret = true;
                    UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(url);
                    opt.setForceClose();
                    openBrowser(activity, opt);
                }
            }
            LogEx.i(tag(), "open " + url + " result: " + ret);
            return ret;
        }
    };
}
