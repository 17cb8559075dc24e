/*
 * Hosts a WindVane web view in a page fragment and exposes native features to the page loaded in
 * it. create stores a UiH5Opt in the fragment arguments. onViewCreated reads it back, builds and
 * configures the web view, and picks the first layer; onDestroyView tears the view down again. The
 * bridge listeners for H5BridgePlugin and NativePlugin are registered only between onResume and
 * onPause. Page script calls arrive through mWVH5Listener, which sends "mtopProxy" to H5MtopUtil
 * and "nativeProxy" to handleNative, whose switch on the "method" string picks a response method
 * that answers through the WVCallBackContext with a JSON string.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.taobao.windvane.webview.WindVaneError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_close;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.ut.AppUt;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.plugin.H5BridgePlugin;
import com.yunos.tvhelper.ui.h5.plugin.NativePlugin;
import com.yunos.tvhelper.ui.h5.util.H5MtopUtil;
import com.yunos.tvhelper.ui.h5.util.H5Util;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class WindVaneFragment extends PageFragment {
    // state
    private UiH5Public.UiH5Opt mH5Opt;
    /**
     * Package named by the last install request that passed validation in responseInstallTvApk.
     * While it is null or empty, onPackageAdded shows a toast for any added package; once it is
     * set, the toast appears only for that package.
     */
    private String mInstallPackageName;

    // widget
    private LayerLayout mLayerLayout;
    /**
     * Holds the web view, which is built in code rather than inflated, so it can be removed again
     * before being destroyed.
     */
    private LinearLayout mWebViewContainer;
    /**
     * Null when construction fails in onViewCreated. The connectivity and login listeners that
     * call it are registered only after it was created. Other uses check for null first.
     */
    private WVWebView mWebView;

    /**
     * True only while registerConnectivityListener runs in onViewCreated. So the listener's NONE
     * branch shows the empty layer only for a callback delivered during registration, and later
     * NONE notifications leave the current layer alone.
     */
    private boolean mIsOnlineCb = false;
    private String TAG = LogEx.tag(this);
    /**
     * Bundle key under which create stores the options and onViewCreated reads them back.
     */
    private static final String EXTRA_H5_OPT = "opt";

    /**
     * Registered in onResume and removed in onPause, and only when the rpm service is available,
     * so added packages are reported only while the page is in front.
     */
    private RpmPublic.PackageActionListener mPackageListener = new RpmPublic.PackageActionListener() {
        @Override
        public void onPackageAdded(String packageName) {
            AppInfo info = UiApiBu.appstore().getAppInfo(packageName);
            // With mInstallPackageName "a.b", adding "a.b" gives a toast and adding "c.d" does
            // not. With it unset, both do, provided the app store knows an app name for them.
            if (!StrUtil.isValidStr(mInstallPackageName) || packageName.equals(mInstallPackageName)) {
                if ((info != null) && (StrUtil.isValidStr(info.appName))) {
                    String valueToShow = info.appName
                            + getContext().getString(R.string.app_install_success);
                    Toast.makeText(getContext(), valueToShow, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPackageRemoved(String packageName) {

        }
    };

    /**
     * Pushes the login state into the page after a login the user made by hand.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStateListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(final AcctPublic.TbLoginStatChangeReason reason) {
            // Every other change reason is ignored, so only manual logins reach the page script.
            if (reason != AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN)
                return;

            JSONObject loginStatus = new JSONObject();
            if (AcctApiBu.api().tbLogin().isLogined())
                loginStatus.put("login_status", 1);
            else
                loginStatus.put("login_status", 0);

            // For a logged-in user this is {"login_status":1}, and the script run is
            // javascript:notify('{"login_status":1}'). The page must define a global notify
            // function to receive it.
            final String notify = loginStatus.toString();
            // The listener's calling thread is not assumed, and WebView calls must be made on the
            // UI thread, so the script is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript("javascript:notify('" + notify + "')");
                }
            });
        }
    };

    /**
     * Any change to a connected state reloads mH5Opt.mUrl. This throws away wherever the user had
     * navigated inside the page and starts again from the URL the fragment was opened with.
     */
    private ConnectivityMgr.IConnectivityListener mConnectityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            if (type == ConnectivityMgr.ConnectivityType.NONE) {
                if (mIsOnlineCb)
                    showEmptyView();
            } else {
                mWebView.loadUrl(mH5Opt.mUrl);
            }
        }
    };

    /**
     * Copies each page title into the title bar's center element while the fragment's view exists.
     */
    private WVWebChromeClient mWebChromeClient = new WVWebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogEx.i(TAG, "mWebChromeClient onReceivedTitle:" + title);

            // Title callbacks can arrive after the view is gone, so the title bar is touched only
            // while stat() reports a view.
            if (stat().haveView()) {
                final TitlebarDef.TitlebarRoomId center = TitlebarDef.TitlebarRoomId.CENTER;
                // The center slot is filled with TitleElem_title in onViewCreated; this check
                // keeps the cast lookup from running against an empty slot.
                if (titlebar().haveElemAt(center)) {
                    TitleElem_title elem = titlebar().center(TitleElem_title.class);
                    elem.setTitle(title);
                }
            }
        }
    };

    private WVWebViewClient mWebViewClient = new WVWebViewClient(getContext()) {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so pages with SSL errors never finish
            // loading.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogEx.d(TAG, "url: " + url);

            // Checked in order. First the passport manager may claim the URL. Next, a common web
            // URL is loaded in this same view. Otherwise the URL is handed to the system as an
            // ACTION_VIEW intent, and if that throws, the base WindVane client decides.
            boolean handled;
            if (PassportManager.getInstance().shouldOverrideUrlLoading(view, url)) {
                handled = true;
            } else if (WVUrlUtil.isCommonUrl(url)) {
                view.loadUrl(url);
                handled = true;
            } else {
                // Reached for schemes the web view does not load itself; another app on the device
                // may handle them.
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(it);
                        handled = true;

                        AppUt.commitOpenUri(uri, "webview");
                    } catch (Exception e) {
                        LogEx.e(TAG, "open failed " + url + ": " + e.toString());
                        handled = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            }

            // Only URLs this client took over are recorded with commitLoadUrl; URLs left to the
            // web view are not.
            if (handled)
                AppUt.commitLoadUrl(url, "webview");

            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Network images are blocked while a page loads and unblocked in onPageFinished. The
            // wait layer covers the view until then.
            view.getSettings().setBlockNetworkImage(true);
            mLayerLayout.showOneLayer(LAYER_WAIT);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            view.getSettings().setBlockNetworkImage(false);
            // Shows the content layer once the load ends, which also covers loads that end with an
            // error.
            mLayerLayout.showOneLayer(LAYER_CONTENT);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogEx.i(TAG, "onReceivedError: " + description + " url:" + failingUrl);
        }
    };

    /**
     * Registered through NativePlugin while resumed; "nativeBack" closes the hosting activity, and
     * other actions are ignored.
     */
    private NativePlugin.WVNativeListener mNativeListener = new NativePlugin.WVNativeListener() {
        @Override
        public void onWVAction(String action, String params, WVCallBackContext callbackContext) {

            if (!StrUtil.isValidStr(action))
                return;

            if (action.equals("nativeBack"))
                getActivity().finish();
        }
    };

    private H5BridgePlugin.WVH5Listener mWVH5Listener = new H5BridgePlugin.WVH5Listener() {
        @Override
        public void onWVAction(String action, String params, WVCallBackContext callbackContext) {
            // params is parsed once here, and handleMtop or handleNative read "method" and
            // "params" from the result. A parse failure is only printed, so the page gets no
            // callback.
            try {
                JSONObject jObject = JSONObject.parseObject(params);

                if (action.equals("mtopProxy"))
                    handleMtop(jObject, callbackContext);
                else if (action.equals("nativeProxy"))
                    handleNative(jObject, callbackContext);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Indices for LayerLayout.showOneLayer. EMPTY is for no network. WAIT is for page loads and
     * for a failed web view creation. CONTENT is for the loaded page.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;

    /**
     * Ordinals match the "type" field of common.notifyUTEvent: 1 is a click, 2 is an event, and 0
     * or any other value reports nothing.
     */
    private enum UT_TYPE {
        UT_UNKONW,
        UT_CLICK,
        UT_EVENT
    }

    /**
     * Options travel in the argument bundle so they can be read again in onViewCreated; a null opt
     * fails AssertEx.logic.
     */
    public static WindVaneFragment create(UiH5Public.UiH5Opt opt) {
        AssertEx.logic(opt != null);
        WindVaneFragment fragment = new WindVaneFragment();
        Bundle args = fragment.getArgumentsEx(true);
        args.putSerializable(EXTRA_H5_OPT, opt);
        return fragment;
    }

    /**
     * Reads mH5Opt, which is filled in onViewCreated.
     */
    @Override
    protected UtPublic.UtPage getUtPage() {
        return mH5Opt.mUtPage;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup contentView) {
        super.onCreatePageContentView(inflater, contentView);
        // The layout must provide the ids layerlayout_feedback and webview_container, which
        // onViewCreated looks up.
        inflater.inflate(R.layout.fragment_feedback, contentView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Options must be read before anything that uses mH5Opt, including the connectivity
        // listener registered below.
        mH5Opt = (UiH5Public.UiH5Opt) getArgumentsEx(false).getSerializable(EXTRA_H5_OPT);
        AssertEx.logic("null h5 opt", mH5Opt != null);

        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        // Adds a close element next to back; responseNewPage sets mForceClose for every page it
        // opens.
        if (mH5Opt.mForceClose)
            titlebar().setElemAt(new TitleElem_close(), TitlebarDef.TitlebarRoomId.LEFT_2);

        mLayerLayout = (LayerLayout) view.findViewById(R.id.layerlayout_feedback);

        // Construction may throw, for example when the system web view is unavailable. The error
        // is logged and the fragment falls back to showing the wait layer.
        try {
            mWebView = new WVWebView(activity());
        } catch (Exception e) {
            LogEx.e(TAG, "create web view failed: " + e.toString());
            mWebView = null;
        }

        if (mWebView != null) {
            // Clients and settings are applied before the view is attached and before any URL
            // reaches it.
            initWebView(mWebView);

            mWebViewContainer = (LinearLayout) view.findViewById(R.id.webview_container);
            mWebViewContainer.addView(mWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mIsOnlineCb = true;
            ConnectivityMgr.getInst().registerConnectivityListener(mConnectityListener);
            mIsOnlineCb = false;

            // Chooses the first layer from the current connectivity: no network shows the empty
            // layer with a toast, and anything else shows the content layer.
            if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE)
                showEmptyView();
            else
                mLayerLayout.showOneLayer(LAYER_CONTENT);

            // Registered only on the success path, matching the null check in onDestroyView that
            // unregisters it.
            AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStateListener);

        } else {

            LogEx.e(TAG, "create webview failed");
            // Without a web view the wait layer stays up and no listener is registered.
            mLayerLayout.showOneLayer(LAYER_WAIT);
        }
    }

    /**
     * Switches to the empty layer and shows a short no-network toast.
     */
    private void showEmptyView() {
        mLayerLayout.showOneLayer(LAYER_EMPTY);
        Toast.makeText(getActivity(), getString(R.string.empty_no_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Same condition as registration in onViewCreated, so listeners are removed exactly when
        // they were added.
        if (mWebView != null) {
            // The view is detached from its container before destroy; a WindVaneError from destroy
            // is logged rather than thrown.
            mWebViewContainer.removeView(mWebView);
            try {
                mWebView.destroy();
            } catch (WindVaneError e) {
                LogEx.e(TAG, "windvane err: " + e.toString());
            }

            // The "If" variants are used so that removing a listener is tolerated even if it is
            // not registered.
            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectityListener);
            AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStateListener);

            mH5Opt = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The plugins hold static listener registrations, so only the resumed fragment receives
        // bridge calls; onPause removes them in reverse order.
        NativePlugin.registerNativeListener(mNativeListener);
        H5BridgePlugin.registerH5Listener(mWVH5Listener);

        if (RpmApiBu.api().isRpmAvailable())
            RpmApiBu.api().rpm().registerPackageActionListener(mPackageListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        H5BridgePlugin.unregisterH5Listener(mWVH5Listener);
        NativePlugin.unregisterNatvieListener(mNativeListener);

        if (RpmApiBu.api().isRpmAvailable())
            RpmApiBu.api().rpm().unRegisterPackageActionListener(mPackageListener);
    }

    /**
     * Passes activity results on to the web view; it does nothing when creation failed.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (mWebView != null)
            mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WVWebView wb) {
        wb.setWebChromeClient(mWebChromeClient);
        wb.setWebViewClient(mWebViewClient);

        // Transparent background so the fragment's layout shows through until the page paints.
        wb.setBackgroundColor(0);
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // setMixedContentMode exists from API 21, so older devices keep their default handling.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The app's user agent is built from the web view's default string, so the default tokens
        // are kept.
        String defUa = wb.getSettings().getUserAgentString();
        wb.getSettings().setUserAgentString(H5Util.getAppUa(defUa));
    }

    /**
     * Reads "method" and "params" from the parsed bridge object. Without a method it returns
     * without calling the callback, and otherwise it hands the callback to H5MtopUtil to answer.
     */
    private void handleMtop(JSONObject jObject, WVCallBackContext callbackContext) {

        String api = null;
        String jsonData = null;
        try {
            api = jObject.getString("method");
            jsonData = jObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StrUtil.isValidStr(api))
            return;

        H5MtopUtil.getInst().sendMtopRequest(api, jsonData, true, callbackContext);
    }

    /**
     * A page call of {"method":"common.isLogin"} reaches responseIsLogin and answers {"code":1} or
     * {"code":0}. The inner "params" string is passed on unparsed to the methods that need it.
     */
    private void handleNative(JSONObject jObject, WVCallBackContext callbackContext) {
        String api = null;
        String params = null;
        try {
            api = jObject.getString("method");
            params = jObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StrUtil.isValidStr(api))
            return;

        switch (api) {
            case "common.getDeviceInfo": {
                responseDeviceInfo(callbackContext);
            }
            break;
            case "common.getConnectDevice": {
                responseConnectDevice(callbackContext);
            }
            break;

            // Finishes the activity first, then reports success; the callback is still delivered
            // in the same call.
            case "common.closePage": {
                getActivity().finish();
                callbackContext.success();
            }
            break;
            case "common.getTVSystemInfo": {
                responseTVSystemInfo(callbackContext);
            }
            break;
            case "common.getUserInfo": {
                responseUserInfo(callbackContext);
            }
            break;
            case "common.appInfo": {
                responseAppInfo(callbackContext);
            }
            break;
            case "common.tryLogin": {
                responseTryLogin(callbackContext);
            }
            break;
            case "common.isLogin": {
                responseIsLogin(callbackContext);
            }
            break;
            case "common.openNewPage": {
                responseNewPage(callbackContext, params);
            }
            break;
            case "common.openBizType": {
                responseOpenBizType(callbackContext, params);
            }
            break;
            case "common.notifyUTEvent": {
                responseNotifyUtEvent(params);
            }
            break;
            case "common.startScanConnect": {
                responseStartScanConnect();
            }
            break;
            case "common.getNetworkType": {
                responseNetworkType(callbackContext);
            }
            break;
            case "common.setAppDownloadFirst": {
                responseSetAppDownloadFirst(params, callbackContext);
            }
            break;
            case "common.isAppInstalled": {
                responseIsAppInstalled(params, callbackContext);
            }
            break;
            case "common.isAppDownloadFirst": {
                responseIsAppDownloadFirst(params, callbackContext);
            }
            break;
            case "common.installTvApk": {
                responseInstallTvApk(callbackContext, params);
            }
            break;
            case "common.toast": {
                responseTvhToast(params, callbackContext);
            }
            break;
            case "common.getYoukuLoginInfo": {
                responseGetYoukuInfo(params, callbackContext);
            }
            break;
            case "common.loginYoukuAccount": {
                responseLoginYoukuAccount(params, callbackContext);
            }
            break;
            // Unknown methods are only logged, so the page's callback is never invoked for them.
            default: {
                LogEx.i(TAG, "unknow action " + api);
            }
            break;
        }
    }

    /**
     * Collects device fields into one JSON answer. The network name is lowercased with the default
     * locale, so ConnectivityType.NONE becomes "none".
     */
    private void responseDeviceInfo(WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();
        res.put("deviceID", SupportApiBu.api().taid().getTaid());
        res.put("platform", android.os.Build.VERSION.RELEASE);
        res.put("model", android.os.Build.MODEL);
        res.put("network", ConnectivityMgr.getInst().getCurrentConnectivity()
                .name().toLowerCase(Locale.getDefault()));
        res.put("ttid", LegoApp.ttid());

        callbackContext.success(res.toString());
    }

    /**
     * Answers code 0 when no device connection is established. With a connection it answers code 1
     * plus the device's name, address, model and uuid under "data".
     */
    private void responseConnectDevice(WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();
        try {
            if (!IdcApiBu.api().idcComm().isEstablished()) {
                res.put("code", 0);
            } else {
                IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();

                res.put("code", 1);
                JSONObject data = new JSONObject();
                data.put("devName", devInfo.mDevName);
                data.put("ip", devInfo.mDevAddr);
                data.put("model", devInfo.mDevModel);
                data.put("uuid", devInfo.mDevUuid);

                res.put("data", data);
            }
            callbackContext.success(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * A logged-out user still gets a success answer, with empty nick and head_url rather than
     * missing keys.
     */
    private void responseUserInfo(WVCallBackContext callbackContext) {
        JSONObject userInfo = new JSONObject();
        try {
            if (!AcctApiBu.api().tbLogin().isLogined()) {
                userInfo.put("nick", "");
                userInfo.put("head_url", "");
            } else {
                userInfo.put("nick", AcctApiBu.api().tbLogin().getLoginParams().nick);
                userInfo.put("head_url", AcctApiBu.api().tbLogin().getLoginParams().headPicLink);
            }

            callbackContext.success(userInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 means logged in and 0 means not; note that responseTryLogin uses the opposite
     * meaning.
     */
    private void responseIsLogin(WVCallBackContext callbackContext) {
        JSONObject loginStatus = new JSONObject();
        try {
            if (AcctApiBu.api().tbLogin().isLogined())
                loginStatus.put("code", 1);
            else
                loginStatus.put("code", 0);

            callbackContext.success(loginStatus.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Answers code 0 when already logged in. Otherwise it answers code 1 and opens the login UI,
     * but only while the view exists. The answer is sent immediately; the result of the login
     * reaches the page later through notify in mTbLoginStateListener.
     */
    private void responseTryLogin(WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();
        if (AcctApiBu.api().tbLogin().isLogined()) {
            res.put("code", 0);
        } else {
            res.put("code", 1);
            if (stat().haveView())
                AcctApiBu.api().tbLogin().showLoginUi(activity(), null);
        }
        callbackContext.success(res.toString());
    }

    /**
     * Example: {"type":2,"name":"x","data":{"k":3}} commits event "x" with property k="3". When
     * "type" is missing, getIntValue gives 0, so nothing is reported. This method never invokes a
     * callback.
     */
    private void responseNotifyUtEvent(String params) {
        LogEx.i(TAG, "params info:" + params);
        JSONObject data = JSONObject.parseObject(params);
        Properties kvs = new Properties();

        int type = data.getIntValue("type");
        String name = data.getString("name");
        JSONObject ext = data.getJSONObject("data");
        if (ext != null) {
            // Every value in "data" is converted to a string with getString, because Properties
            // holds strings only.
            Set<String> keys = ext.keySet();
            for (String it : keys)
                kvs.setProperty(it, ext.getString(it));
        }

        if (type == UT_TYPE.UT_CLICK.ordinal())
            SupportApiBu.api().ut().ctrlClicked(name, kvs);
        else if (type == UT_TYPE.UT_EVENT.ordinal())
            SupportApiBu.api().ut().commitEvt(name, kvs);
    }

    /**
     * The enum's toString is sent as is, so this value is not lowercased the way
     * responseDeviceInfo lowers its network name.
     */
    private void responseNetworkType(WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();
        try {
            res.put("connect_type", ConnectivityMgr.getInst().getCurrentConnectivity().toString());
            callbackContext.success(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "info" text as a short toast and answers code "1" as a string.
     */
    private void responseTvhToast(String params, WVCallBackContext callbackContext) {
        JSONObject data = JSON.parseObject(params);
        String info = data.getString("info");
        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();

        JSONObject res = new JSONObject();
        res.put("code", "1");
        callbackContext.success(res.toJSONString());
    }

    /**
     * Always answers code "1". The ykLogin name and yktk are sent when logged in, and empty
     * strings otherwise.
     */
    private void responseGetYoukuInfo(String params, WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();

        res.put("code", "1");
        JSONObject data = new JSONObject();

        if (AcctykApiBu.api().ykLogin().isLogined()) {
            data.put("nickname", AcctykApiBu.api().ykLogin().getLoginParams().name);
            data.put("yktk", AcctykApiBu.api().ykLogin().getLoginParams().yktk);
        } else {
            data.put("nickname", "");
            data.put("yktk", "");
        }

        res.put("data", data);
        callbackContext.success(res.toJSONString());
    }

    /**
     * Receives the result of the login UI opened by responseLoginYoukuAccount. args[0] is the
     * WVCallBackContext passed there. The answer depends on the login state after the UI closes,
     * not on succ, and has the same shape as responseGetYoukuInfo.
     */
    private AcctykPublic.IYkManualLoginCb mYkLoginCb = new AcctykPublic.IYkManualLoginCb() {
        @Override
        public void onYkManualLoginComplete(boolean succ, Object... args) {

            JSONObject res = new JSONObject();

            res.put("code", "1");
            JSONObject data = new JSONObject();

            WVCallBackContext callbackContext = (WVCallBackContext) args[0];

            if (AcctykApiBu.api().ykLogin().isLogined()) {
                data.put("nickname", AcctykApiBu.api().ykLogin().getLoginParams().name);
                data.put("yktk", AcctykApiBu.api().ykLogin().getLoginParams().yktk);
            } else {
                data.put("nickname", "");
                data.put("yktk", "");
            }

            res.put("data", data);
            callbackContext.success(res.toJSONString());
        }
    };

    /**
     * An existing login is answered at once. Otherwise the login UI is shown and mYkLoginCb
     * answers later. Without a view, no answer is sent.
     */
    private void responseLoginYoukuAccount(String params, WVCallBackContext callbackContext) {
        if (AcctykApiBu.api().ykLogin().isLogined())
            responseGetYoukuInfo(params, callbackContext);
        else if (stat().haveView())
            AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkLoginCb, callbackContext);
    }

    /**
     * Installs an app on the connected device by URL. Without an established device connection, it
     * opens the device picker and sends no answer.
     */
    private void responseInstallTvApk(final WVCallBackContext callbackContext, String params) {
        JSONObject data = JSON.parseObject(params);
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            UiApiBu.trunk().openDevpicker(getActivity());
            return;
        }

        final String packageName = data.getString("packageName");
        final String apkUrl = data.getString("apkUrl");
        final String apkName = data.getString("appName");

        if (!StrUtil.isValidStr(packageName)) {
            LogEx.i(TAG, "install pp apk invalid packageName");
            return;
        }
        // Recorded before the status checks, so the onPackageAdded toast follows this package even
        // when the request stops below.
        mInstallPackageName = packageName;
        AppInfo info = UiApiBu.appstore().getAppInfo(packageName);
        // An app the app store already knows is not installed again. A toast shows when it is
        // installing, downloading or installed, and the page gets no answer.
        if (info != null) {
            String valueToShow = "";
            if ((info.status == IdcPacket_AppStatus.STATUS_INSTALLING) || (info.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS)) {
                valueToShow = getContext().getString(R.string.app_installing);
            } else if (info.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                valueToShow = getContext().getString(R.string.app_have_installed);
            }

            if (StrUtil.isValidStr(valueToShow))
                Toast.makeText(getContext(), valueToShow, Toast.LENGTH_SHORT).show();

            return;
        }

        // Without the rpm service the request is dropped and the page gets no answer.
        if (!RpmApiBu.api().isRpmAvailable())
            return;

        // The callback builds its toast from LegoApp.ctx() rather than the fragment, so it still
        // works if the fragment is gone when the response arrives.
        RpmApiBu.api().rpm().doInstallByUrl(packageName, apkUrl, apkName, null, null,
                new RpmPublic.RequestCallback.InstallCallback() {
            @Override
            public void onRequestDone(IdcPacket_InstallResponse res) {
                JSONObject response = new JSONObject();
                // result 2: install request accepted
                if (res.result == 2) {
                    LogEx.i(TAG, "start install app " + apkName);
                    String value = LegoApp.ctx().getString(R.string.app_start_install);
                    Toast.makeText(LegoApp.ctx(), value, Toast.LENGTH_SHORT).show();
                    UiApiBu.appstore().addAppHistory(res.packageName);
                }
                // The raw result code goes back to the page for every outcome, not only for 2.
                response.put("result", res.result);
                callbackContext.success(response.toJSONString());
            }
        });
    }

    /**
     * Saves the download-first flag and an optional package name and version in the forever
     * preferences. An empty packageName or versionCode leaves the earlier stored value in place.
     */
    private void responseSetAppDownloadFirst(String params, WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();
        try {
            JSONObject data = JSON.parseObject(params);
            String packageName = data.getString("packageName");
            String versionCode = data.getString("versionCode");
            String isFirst = data.getString("isFirst");
            if (StrUtil.isValidStr(packageName))
                SpMgr.getInst().foreverSp().edit().putString("app_download_first_packagename", packageName).apply();

            if (StrUtil.isValidStr(versionCode))
                SpMgr.getInst().foreverSp().edit().putString("app_download_first_versioncode", versionCode).apply();

            // isFirst is always written, even when the page omitted it; responseIsAppDownloadFirst
            // reads this key.
            SpMgr.getInst().foreverSp().edit().putString("app_download_first", isFirst).apply();

            JSONObject responseData = new JSONObject();
            if (StrUtil.isValidStr(packageName))
                responseData.put("packageName", packageName);

            if (StrUtil.isValidStr(versionCode))
                responseData.put("versionCode", versionCode);

            res.put("code", 1);
            res.put("data", responseData);

            callbackContext.success(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true unless the package manager throws NameNotFoundException, so only a missing
     * package yields false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean installed = true;

        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * An empty packageName answers code "0" with no data. Otherwise "code" and data.installed are
     * both "1" for an installed package and both "0" for a missing one.
     */
    private void responseIsAppInstalled(String params, WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();
        try {
            JSONObject data = JSON.parseObject(params);
            String packageName = data.getString("packageName");
            if (!StrUtil.isValidStr(packageName)) {
                res.put("code", "0");
                callbackContext.success(res.toString());
                return;
            }

            JSONObject json = new JSONObject();
            if (appInstalledOrNot(packageName)) {
                res.put("code", "1");
                json.put("installed", "1");
            } else {
                json.put("installed", "0");
                res.put("code", "0");
            }

            res.put("data", json);
            callbackContext.success(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag written by responseSetAppDownloadFirst, with "1" when nothing was stored yet.
     * appName and packageName from the request are echoed back only when non-empty.
     */
    private void responseIsAppDownloadFirst(String params, WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();
        try {
            JSONObject data = JSON.parseObject(params);
            String packageName = data.getString("packageName");
            String appName = data.getString("appName");

            String isFrist = SpMgr.getInst().foreverSp().getString("app_download_first", "1");
            res.put("firstDownload", isFrist);
            if (StrUtil.isValidStr(appName))
                res.put("appName", appName);

            if (StrUtil.isValidStr(packageName))
                res.put("packageName", packageName);

            callbackContext.success(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes this page, marks the guide as shown, then opens the QR code screen from the same
     * activity; no callback is sent.
     */
    private void responseStartScanConnect() {
        getActivity().finish();
        UiApiBu.trunk().setIdcdiagGuideAlreadyShow();
        UiApiBu.trunk().openQrcode(getActivity(), true);
    }

    /**
     * Code is 1 only when both "bizType" and "extra" are present and bizType names a known
     * OpBizType; anything else answers 0 without running an operation.
     */
    private void responseOpenBizType(final WVCallBackContext callbackContext, String params) {
        JSONObject data = JSON.parseObject(params);
        int code = 0;
        String bizTypeString = data.getString("bizType");
        String bizData = data.getString("extra");

        if (bizTypeString != null && bizData != null) {
            UiAppDef.OpBizType bizType = UiAppDef.OpBizType.safeValueOf(bizTypeString);
            if (bizType != null) {
                OpUtils.peformOpBiz((BaseActivity) getActivity(), bizType, bizData);
                code = 1;
            }
        }

        JSONObject res = new JSONObject();
        res.put("code", code);
        callbackContext.success(res.toString());
    }

    /**
     * Opens the URL in a new WindVaneActivity that always has a close button. A missing url
     * answers code 0.
     */
    private void responseNewPage(final WVCallBackContext callbackContext, String params) {
        JSONObject data = JSON.parseObject(params);
        String url = data.getString("url");
        // getIntValue yields 0 when the key is missing, so only an explicit need_nowbar of 1 turns
        // the now bar on.
        int needNowbar = data.getIntValue("need_nowbar");
        int code;
        if (url == null) {
            code = 0;
        } else {
            if (needNowbar == 1)
                WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose().setNeedNowbar());
            else
                WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose());
            code = 1;
        }

        JSONObject res = new JSONObject();
        res.put("code", code);
        callbackContext.success(res.toString());
    }

    /**
     * Answers code 0 when the rpm service is unavailable. Otherwise it answers code 1 with the
     * TV's system info fields under "data".
     */
    private void responseTVSystemInfo(WVCallBackContext callbackContext) {
        JSONObject res = new JSONObject();

        try {
            if (!RpmApiBu.api().isRpmAvailable()) {
                res.put("code", 0);
            } else {
                SystemInfo sysInfo = RpmApiBu.api().observer().getSystemInfo();
                res.put("code", 1);
                JSONObject data = new JSONObject();
                data.put("OSInfo", sysInfo.OSInfo);
                data.put("frameVer", sysInfo.frameVer);
                data.put("model", sysInfo.model);
                data.put("productId", sysInfo.productId);
                data.put("productVer", sysInfo.productVer);
                data.put("productVerName", sysInfo.productVerName);
                data.put("sysVer", sysInfo.sysVer);
                data.put("uuid", sysInfo.uuid);
                res.put("data", data);
            }

            callbackContext.success(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Back first walks the web view's own history; only when it cannot go back does the page
     * fragment handle the key.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Code starts at 1 and drops to 0 only if filling "data" throws. The answer is sent in either
     * case, with whatever fields were added before the failure.
     */
    private void responseAppInfo(WVCallBackContext callbackContext) {
        JSONObject results = new JSONObject();
        JSONObject data = new JSONObject();

        int code = 1;
        try {
            data.put("appName", LegoApp.appName());
            data.put("appVersion ", LegoApp.verName());
            data.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
            code = 0;
        }
        results.put("code", code);
        results.put("data", data);

        callbackContext.success(results.toString());
    }
}
