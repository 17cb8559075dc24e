/*
 * Shows a movie web page in a WebView and lets that page push a chosen video to the connected TV
 * device through bridge actions. A play request from the page checks the network, the selected
 * device and the device's app store version. It then asks the app store whether the required
 * player package is installed and new enough, and installs it if not. Once the player service
 * starts, the action info is sent as media data when the immersive manager reports the module
 * online, and the result goes back into the page. Player state, a per-package cache and a waiting
 * flag are shared across these callbacks.
 */
package com.yunos.tvhelper.videopush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.yunos.commons.net.NetworkManager;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.immersive.ImmersiveMgr;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.popupwd.DeviceListPopupManager;
import com.yunos.tvhelper.popupwd.LoadingPopup;
import com.yunos.tvhelper.popupwd.LoginTopPopup;
import com.yunos.tvhelper.usertrack.UiUserTracker;
import com.yunos.tvhelper.util.NetUtil;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_rc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and immersive listeners stay registered from onCreate to onDestroy. The page bridge
 * actions and the app status listener are attached only between onResume and onPause.
 */
public class PresentationActivity  extends TvhelperActivity {

    /**
     * The load thread shows this in place of the page when no network connection is detected.
     */
    public View mNetworkInfo;
    private Activity mActivity;
    private View mLoadingView;
    private LoadingPopup mLoadPopup;
    private LoginTopPopup mLoginPopUp;
    private WVWebView mWebView;
    private DeviceListPopupManager mDevPopupManager;
    private String mUrl;
    /**
     * Appended to the WebView user agent together with the app version code and a trailing space,
     * so loaded pages can read which app build they run in.
     */
    private final String TVHELPER_VERSION_PRE = " tvhelper_version_android_";
    /**
     * Version code of the device's app store. It starts at 0, is set when the app store module
     * comes online and reports its info, and is forced to -1 on disconnect so play requests stop
     * early.
     */
    private int mAppStoreVersion = 0;
    /**
     * The player asked for by the latest accepted play action. Callbacks compare incoming package
     * names against its module to ignore answers meant for other players.
     */
    private RemotePlayerInfo mCurrentPlayerInfo = null;
    /**
     * Cache of what the device reported for each package name. It is filled from app info
     * responses, updated when a package is added, dropped on removal and cleared on disconnect;
     * isRemotePlayerReady reads it to skip a new query.
     */
    HashMap<String, RemotePlayerInfo> mRemotePlayerInfoSet = new HashMap<>();
    /**
     * Raw JSON string from the page for the current play action. It is passed on unchanged as the
     * media data once the player module is online.
     */
    private String mActionInfo;

    @Override
    protected String getActivityNameForUsertrack() {
        return "PresentMovieSerial";
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvhelperContentView(R.layout.activity_movie_serial_present,
                new TvhelperActivity.TvhelperContentCfg().requestTitleBar().requestNowBar());

        // mUrl must be set before loadThread starts below, because the thread loads it.
        getIntentInfo(getIntent());
        initUI();
        // Device connection results drive the registration of the app store listeners; see
        // handleDevConnected and handleDevDisconnectedIf.
        DevMgr.getBasicDevMgrInterface().registerListener(mBasicDevMgrListener);
        ImmersiveMgr.getInst().registerAdvancedListener(mImmsersiveListener);
        // Registers the bridge plugin class. The actions it forwards reach this activity only
        // while it is resumed, because of the registrations in onResume and onPause.
        WVPluginManager.registerPlugin("MovieRequest", WVJsApi.class);
        mNetworkInfo = findViewById(R.id.movie_serial_network_info);
        // Used by the load thread and the bridge callbacks. It is assigned before the thread
        // starts on the next line.
        mActivity = this;
        // Starts the network check off the UI thread. A Thread can be started only once, so later
        // addresses arrive through onNewIntent instead.
        loadThread.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUrl = intent.getStringExtra("url");
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Reads the page address from the url extra, as set by open. If the extra is absent, it falls
     * back to the default recommendation page.
     */
    public void getIntentInfo(Intent intent) {
        mUrl = intent.getStringExtra("url");

        if (mUrl == null) {
            mUrl = "http://movies.example/market/tv_movie.php#type=recommend";
        }
    }

    /**
     * Looks up the views, configures the WebView and wires the title bar buttons to the listeners
     * below.
     */
    private void initUI() {
        mWebView = (WVWebView) findViewById(R.id.movie_serial_present_webview);
        mLoadingView = findViewById(R.id.present_loading_view);

        mWebView.requestFocus();
        mWebView.setWebViewClient(webViewClient);
        mWebView.setLongClickable(false);
        // clearView and clearCache(true) drop earlier page content and cached files, so each visit
        // starts without cached resources.
        mWebView.clearView();

        mWebView.clearCache(true);
        // A background color of 0 is fully transparent, so the layout behind the WebView shows
        // until the page paints.
        mWebView.setBackgroundColor(0);

        mWebView.setLongClickable(false);
        WebSettings webSettings = mWebView.getSettings();


        // Example: with version code 120 the user agent gains " tvhelper_version_android_120 ".
        String version = TVHELPER_VERSION_PRE + GLB.mAppVerCode + " ";
        String newUa = webSettings.getUserAgentString() + version;
        webSettings.setUserAgentString(newUa);
        webSettings.setSavePassword(false);
        // DOM storage, and the app cache under the app's cache directory, let the page keep data
        // between loads.
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultTextEncodingName("utf-8");

        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);

        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // The left view carries the back and close buttons and the right view the search and
        // remote control buttons; each is hooked up by id below.
        titlebar().setLeftRightView(R.layout.titlebar_elem_webback, R.layout.titlebar_elem_webtool);
        titlebar().setTitle(getString(R.string.hot_media_chinese));
        ((TitlebarElem_back) titlebar().getLeftView().findViewById(R.id.web_back))
                .setOnClickListener(mBackListener);
        titlebar().getLeftView().findViewById(R.id.web_close).setOnClickListener(mCloseListener);
        titlebar().getRightView().findViewById(R.id.web_search).setOnClickListener(mSearchListener);
        ((TitlebarElem_rc) titlebar().getRightView().findViewById(R.id.web_rc)).setActivity(this);
    }


    /**
     * Loads the search page the page last announced through onSetSearchUri, then hides the button.
     * onPageFinished shows it again on any other page.
     */
    private View.OnClickListener mSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWebView != null) {
                LogEx.i(tag(), "search url:" + mSearchUrl);
                mWebView.loadUrl(mSearchUrl);
                v.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Title bar back steps back in the WebView history and closes the screen only when no history
     * is left, matching the hardware back key in onKeyDown.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    };

    /**
     * Closes the screen regardless of the WebView history.
     */
    private View.OnClickListener mCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Network detection runs on this worker thread. Every view change is posted back with
     * runOnUiThread, since views and the WebView may only be touched on the main thread.
     */
    Thread loadThread = new Thread(new Runnable() {
        @Override
        public void run() {
            boolean connect = NetUtil.detectNetworkConnected(mActivity);
            if (!connect) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a connection the page is never loaded here; the info view
                        // replaces the loading indicator.
                        mNetworkInfo.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(mUrl);
                    }
                });
            }
        }
    });

    /**
     * Back first walks the WebView history. Any other key, and back with no history left, goes to
     * the superclass handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                isKeyHandled = true;
            }
        }

        if (!isKeyHandled) {
            isKeyHandled = super.onKeyDown(keyCode, event);
        }

        return isKeyHandled;
    }

    /**
     * Drives the loading indicator, image blocking and the search button from page events.
     */
    WVWebViewClient webViewClient = new WVWebViewClient(mActivity) {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Each navigation is loaded into this same WebView by an explicit loadUrl call.
            view.loadUrl(url);

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogEx.i(tag(), "onReceivedError:" + description + "errorCode:" + errorCode + "failingUrl:" + failingUrl);
            // On a load error the page is stopped and cleared, so a partial page is not left on
            // screen.
            view.stopLoading();
            view.clearView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogEx.i(tag(), "onPageStarted:" + url);

            mLoadingView.setVisibility(View.VISIBLE);
            // Network images stay blocked while the page loads and are unblocked in
            // onPageFinished, so text and layout appear before pictures are fetched.
            view.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogEx.i(tag(), "onPageFinished:" + url);

            mLoadingView.setVisibility(View.GONE);
            view.getSettings().setBlockNetworkImage(false);
            // The search button reappears on every page except the search page itself. While
            // mSearchUrl is still null, every finished page shows it.
            if (!url.equals(mSearchUrl)) {
                titlebar().getRightView().findViewById(R.id.web_search).setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            LogEx.i(tag(), "onLoadResource:" + url);
        }

    };

    /**
     * Entry point for a play request from the page. Checks run in order and each failure ends the
     * request: no network shows a toast, a player without a module or service is dropped, no
     * selected device opens the device list, and a negative or too-low app store version stops
     * here. The player info is stored as the current request once it passes the first two checks,
     * so the device list callback can continue with it.
     */
    WVJsApi.PlayerAction playAction = new WVJsApi.PlayerAction() {
        @Override
        public void onPlayerActionInvoke(RemotePlayerInfo playerInfo, String actionInfo) {

            if (!NetworkManager.isAvailable(mActivity)) {
                Toast.makeText(mActivity, mActivity.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                return;
            }

            if (playerInfo.getModuel() == null || playerInfo.getService() == null) {
                LogEx.e(tag(), "error palyer info");
                return;
            }

            mCurrentPlayerInfo = playerInfo;
            mActionInfo = actionInfo;
            // Reports the play action to user tracking before any device work, so the event is
            // sent even when the request stops later.
            notifyPlayActionInfoByUserTrack(actionInfo);
            DeviceItem devItem = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
            // With no remote control device, the device list is shown. Picking a device resumes
            // the flow in mDevListCallback.onDevItemSelect, using the stored mCurrentPlayerInfo.
            if (devItem == null) {
                mDevPopupManager = new DeviceListPopupManager(mActivity);
                mDevPopupManager.updateDeviceList_new(true);
                mDevPopupManager.setDevListCallback(mDevListCallback);
                return;
            }

            // handleDevDisconnectedIf sets the value to -1, so this branch catches a device whose
            // connection has been lost.
            if (mAppStoreVersion < 0) {
                Log.i(tag(), "device is not connected:");
                return;
            }

            // the app store on the device must be at least this version
            if (mAppStoreVersion < MovieConstants.APPSTORE_SUPPORT_GPLAYER_VERSION) {
                Toast.makeText(mActivity, mActivity.getString(R.string.appstore_lower_version), Toast.LENGTH_SHORT).show();
                return;
            }

            String moduleName = playerInfo.getModuel();

            // A cache miss, or a cached version older than the required one, asks the device app
            // store. getAppInfoCallback then installs or opens the player.
            if (!isRemotePlayerReady(playerInfo)) {
                AppstoreModule.getInst().doGetAppInfo(moduleName, getAppInfoCallback);
            } else {
                 openPlayer(playerInfo);

                // If the player module is already online, the media data is sent at once.
                // Otherwise bWaitForOnline makes mImmsersiveListener send it when the module comes
                // up.
                boolean bPlayerOnline = ImmersiveMgr.getInst().isImmersiveModuleOnline(moduleName);
                if (bPlayerOnline) {
                    ImmersiveMgr.getInst().setPlayerMediaData(moduleName, mActionInfo);
                    bWaitForOnline = false;
                } else {
                    bWaitForOnline = true;
                }
            }
        }

    };

    /**
     * Handles the device's answer to an install request. Result 2 closes any open device list and
     * shows a loading popup, which appInstallListener dismisses once the package arrives. Results
     * 3 and 4 show the matching toast, and other results only log.
     */
    RequestCallback.InstallCallback installCallback = new RequestCallback.InstallCallback() {
        @Override
        public void onRequestDone(IdcPacket_InstallResponse response) {

            switch (response.result) {
                case 2 :
                    if (mDevPopupManager != null && mDevPopupManager.isDevlistPopup()) {
                        mDevPopupManager.hideDevListPopup();
                    }
                    mLoadPopup = new LoadingPopup(mActivity);
                    mLoadPopup.prepare();
                    mLoadPopup.show();

                    break;
                case 3 :
                    String info = mActivity.getResources().getString(R.string.appstore_gplayer_not_exist);
                    Toast.makeText(mActivity, info, Toast.LENGTH_LONG).show();
                    break;
                case 4 :
                    String info1 = mActivity.getResources().getString(R.string.appstore_gplayer_lower_version);
                    Toast.makeText(mActivity, info1, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            LogEx.i(tag(), "installCallback response result:" + response.result);
        }
    };

    /**
     * Answer to an app info query for a player package. The response is cached under its package
     * name only if nothing is cached yet, so an existing entry is kept. Answers for a package
     * other than the current request end here. Example: the page needs version 5 and the device
     * reports 3, so an install of version 5 is requested; if the device reports 5 or higher, the
     * player is opened.
     */
    RequestCallback.GetAppInfoCallback getAppInfoCallback = new RequestCallback.GetAppInfoCallback() {
        @Override
        public void onRequestDone(IdcPacket_GetAppInfoResponse response) {
            boolean isExist = response.appIsExist;
            String pkgName = response.packageName;
            // Stays 0 when the app is absent, since appInfo is read only for an existing app.
            int versionCode = 0;

            if (isExist) {
                versionCode = response.appInfo.versionCode;
            }
            if (!mRemotePlayerInfoSet.containsKey(pkgName)) {
                RemotePlayerInfo playerInfo = new RemotePlayerInfo();
                playerInfo.setModule(pkgName);
                playerInfo.setVersion(versionCode);
                playerInfo.setbInstall(isExist);
                mRemotePlayerInfoSet.put(pkgName, playerInfo);
            }

            if (mCurrentPlayerInfo == null || !mCurrentPlayerInfo.getModuel().equals(pkgName)) {
                return;
            }

            if (!isExist || versionCode < mCurrentPlayerInfo.getVersion()) {
                AppstoreModule.getInst().doInstallByPackageName(pkgName, mCurrentPlayerInfo.getVersion(), installCallback);
            } else {
                openPlayer(mCurrentPlayerInfo);

                boolean bPlayerOnline = ImmersiveMgr.getInst()
                        .isImmersiveModuleOnline(mCurrentPlayerInfo.getModuel());

                if (bPlayerOnline) {
                    ImmersiveMgr.getInst().setPlayerMediaData(mCurrentPlayerInfo.getModuel(), mActionInfo);
                    bWaitForOnline = false;
                } else {
                    bWaitForOnline = true;
                }
            }

        }
    };

    /**
     * Ready means a cached entry exists whose version is at least the required one. Example:
     * cached version 4 meets a requirement of 3 or 4 but not 5.
     */
    private boolean isRemotePlayerReady(RemotePlayerInfo requireInfo) {
        RemotePlayerInfo remotetPlayerInfo = mRemotePlayerInfoSet.get(requireInfo.module);
        return remotetPlayerInfo != null && requireInfo.getVersion() <= remotetPlayerInfo.getVersion();
    }

    /**
     * Records the device app store's version code when the app store module comes online. An
     * absent app store, or a response without appInfo, leaves mAppStoreVersion unchanged.
     */
    RequestCallback.GetAppInfoCallback getAppStoreInfoCallback = new RequestCallback.GetAppInfoCallback() {
        @Override
        public void onRequestDone(IdcPacket_GetAppInfoResponse response) {
            if (!response.appIsExist) {
                LogEx.i("", "appstore not exist:");
            } else {
                if (response.appInfo != null) {
                    LogEx.i(tag(), "response.appinfo.versionCode:" + response.appInfo.versionCode);
                    mAppStoreVersion = response.appInfo.versionCode;
                }
            }
        }
    };

    /**
     * Registered only while a device is connected. When the current player package finishes
     * installing, the loading popup closes and the cached entry is marked installed at the
     * required version. The player service then starts with bWaitForOnline set, so the media data
     * follows once the module reports online.
     */
    AppstoreModule.PackageActionListener appInstallListener = new AppstoreModule.PackageActionListener() {
        @Override
        public void onPackageAdded(String packageName) {
            if (mCurrentPlayerInfo == null || !mCurrentPlayerInfo.getModuel().equals(packageName)) {
                return;
            }

            if (mLoadPopup != null) {
                mLoadPopup.dismiss();
            }
            RemotePlayerInfo remotePlayerInfo = mRemotePlayerInfoSet.get(packageName);
            if (remotePlayerInfo != null) {
                mRemotePlayerInfoSet.get(packageName).setbInstall(true);
                // Only an existing entry is updated. When none exists, the next readiness check
                // queries the device again.
                mRemotePlayerInfoSet.get(packageName).setVersion(mCurrentPlayerInfo.getVersion());
            }
            if (mCurrentPlayerInfo.getModuel().equals(packageName)) {
                LogEx.i(tag(), "appInstallListener open player");
                openPlayer(mCurrentPlayerInfo);
                bWaitForOnline = true;
            }
        }

        @Override
        public void onPackageRemoved(String packageName) {
            LogEx.i(tag(), "onPackageRemoved");
            // Dropping the entry makes the next play of this package query the device again.
            mRemotePlayerInfoSet.remove(packageName);
        }
    };

    /**
     * Ties the app store listeners to the device connection. Success registers them; failure or a
     * connection error unregisters them and resets the cached state.
     */
    private DevMgr.BasicDevMgrListener mBasicDevMgrListener = new DevMgr.BasicDevMgrListener() {

        @Override
        public void onStartConnecting(DevInfo dev) {
            Log.i(tag(), "onStartConnecting:" + dev.getIp());
        }

        @Override
        public void onConnectResult(boolean bSucc) {
            Log.i(tag(), "onConnectResult: " + bSucc);
            if (bSucc) {
                handleDevConnected();
            } else {
                handleDevDisconnectedIf();
            }
        }

        @Override
        public void onConnectionError() {
            Log.i(tag(), "onConnectionError");
            handleDevDisconnectedIf();
        }

    };


    /**
     * Completes play requests whose player was started before its module was online.
     */
    ImmersiveMgr.IImmersiveAdvancedListener mImmsersiveListener = new ImmersiveMgr.IImmersiveAdvancedListener() {
        @Override
        public void onImmersiveModuleOnline(String modulePackageName, int moduleVer) {
            LogEx.i(tag(), "onImmersiveModuleOnline modulePackageName");
            if (mCurrentPlayerInfo == null || !mCurrentPlayerInfo.getModuel().equals(modulePackageName)) {
                LogEx.i(tag(), "mImmsersiveListener CurrentPlayerInfo ");
                return;
            }

            boolean bPlayerOnline = ImmersiveMgr.getInst().isImmersiveModuleOnline(modulePackageName);
            // Both the current request must match and bWaitForOnline must be set. Clearing the
            // flag means a later online event does not send the media data again.
            if (bPlayerOnline && bWaitForOnline) {
                LogEx.i(tag(), "onImmersiveModuleOnline bWaitForOnline");
                ImmersiveMgr.getInst().setPlayerMediaData(modulePackageName, mActionInfo);
                bWaitForOnline = false;
            }

        }

        @Override
        public void onImmersiveModuleOffline(String modulePackageName) {
            LogEx.i(tag(), "onImmersiveModuleOffline:" + modulePackageName);

        }

        @Override
        public void onSetMediaDataResult(String modulePackageName, String resultData) {
            Log.i(tag(), "onSetMediaDataResult:" + resultData);
            final String strInfo = resultData;
            runOnUiThread(new Runnable() {
                public void run() {
                        // JSONObject.quote turns the result into a quoted, escaped JavaScript
                        // string literal, so the page's onRemotePlayer gets it as one string
                        // argument. The call is posted to the main thread because the WebView may
                        // only be used there.
                        mWebView.evaluateJavascript("javascript:onRemotePlayer(" + JSONObject.quote(strInfo) + ")");
                }
            });
        }
    };

    /**
     * Starts the player on the device from the service and module names of the request. Media data
     * is sent separately once the module is online.
     */
    private void openPlayer(RemotePlayerInfo playerInfo) {
        RemotePlayer.startService(playerInfo.getService(),
                playerInfo.getModuel());
    }

    /**
     * Registering here rather than in onCreate means app store events are received only while a
     * device is connected.
     */
    private void handleDevConnected() {
        AppstoreModule.getInst().registerModuleStatusListener(mAsModuleStatusListener);
        AppstoreModule.getInst().registerPackageActionListener(appInstallListener);
    }

    /**
     * onModuleOnline queries the app store package info to fill mAppStoreVersion, and going
     * offline cancels that pending query. A failed environment check shows a toast saying the
     * device needs an update.
     */
    private AppstoreModule.ASModuleStatusChangedListener mAsModuleStatusListener = new AppstoreModule.ASModuleStatusChangedListener() {
        @Override
        public void onModuleOffline(boolean bOfflineForErr) {
            Log.i(tag(), "mAsModuleStatusListener --> onModuleOffline");
            AppstoreModule.getInst().doCancelByCallback(getAppStoreInfoCallback);
        }
        @Override
        public void onModuleOnline() {
            Log.i(tag(), "mAsModuleStatusListener --> onModuleOnline");
            AppstoreModule.getInst().doGetAppInfo("com.yunos.tv.appstore", getAppStoreInfoCallback);
        }


        @Override
        public void onEnvCheckResult(boolean bSucc) {
            if (!bSucc) {
                Toast.makeText(
                        PresentationActivity.this,
                        getString(R.string.movie_serial_dev_need_update),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onStartCheckEnv() {

        }
    };

    /**
     * Registered between onResume and onPause; it only logs install progress for each package.
     */
    private AppstoreModule.AppStatusChangedListener mAppStatusChangeListener = new AppstoreModule.AppStatusChangedListener() {
        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus statusPacket) {
            LogEx.i(tag(), "pacakge Name:" + statusPacket.packageName + " progress:" + statusPacket.progress);
        }
    };

    /**
     * Also called from onDestroy. It clears the package cache and sets mAppStoreVersion to -1, so
     * a play request after a disconnect stops before touching the app store until the version is
     * fetched again.
     */
    private void handleDevDisconnectedIf() {
        AppstoreModule.getInst().unRegisterModuleStatusListener(mAsModuleStatusListener);
        AppstoreModule.getInst().unRegisterPackageActionListener(appInstallListener);

        mRemotePlayerInfoSet.clear();
        mAppStoreVersion = -1;

        // Without this, the loading popup from an install would stay up with no package event left
        // to close it.
        if (mLoadPopup != null && mLoadPopup.isShow()) {
            mLoadPopup.dismiss();
        }
    }

    /**
     * Continues the request stored by playAction after the user picks a device. It uses the same
     * minimum version check and the same cache-or-query path, but ends without a toast when the
     * version is too low.
     */
    private DeviceListPopupManager.DevListCallback mDevListCallback = new DeviceListPopupManager.DevListCallback() {
        @Override
        public void onDevItemSelect() {
            if (mAppStoreVersion < MovieConstants.APPSTORE_SUPPORT_GPLAYER_VERSION) {
                return;
            }

            if (mCurrentPlayerInfo == null) {
                LogEx.i(tag(), "mDevListCallback mCurrentPlayerInfo is null ");
                return;
            }

            if (!isRemotePlayerReady(mCurrentPlayerInfo)) {
                AppstoreModule.getInst().doGetAppInfo(mCurrentPlayerInfo.getModuel(), getAppInfoCallback);
            } else {
                openPlayer(mCurrentPlayerInfo);

                boolean bPlayerOnline = ImmersiveMgr.getInst()
                        .isImmersiveModuleOnline(mCurrentPlayerInfo.getModuel());

                if (bPlayerOnline) {
                    ImmersiveMgr.getInst().setPlayerMediaData(mCurrentPlayerInfo.getModuel(), mActionInfo);
                    bWaitForOnline = false;
                } else {
                    bWaitForOnline = true;
                }

            }
        }
    };

    /**
     * True between starting the player service and sending the media data to a module that was not
     * yet online.
     */
    private boolean bWaitForOnline = false;

    /**
     * The bridge actions are registered through static WVJsApi methods, so they are removed here
     * to keep calls from the page from reaching a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppstoreModule.getInst().unRegisterAppStatusChangedListener(mAppStatusChangeListener);
        WVJsApi.unRegisterPlayAction();
        WVJsApi.unRegisteApplocalAction();
        WVJsApi.unRegisterServerAction();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppstoreModule.getInst().registerAppStatusChangedListener(mAppStatusChangeListener);
        WVJsApi.registerPlayAction(playAction);
        WVJsApi.registerApplocalAction(appLocalAction);
        WVJsApi.registerSeverAction(serverAction);
        // A login started from the page through onStartLogin is answered here when the screen
        // returns, with 1 for logged in and 0 otherwise. The callback is then cleared so it
        // answers only once.
        if (mLoinCallback != null) {
            int status = isLogin();
            String jsonResult = JsonUtil.genResult(status);
            mLoinCallback.success(jsonResult);
            mLoinCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the page it is being left before the views are torn down.
        onWebViewLeave();
        mWebView.removeAllViews();
        // Reuses the disconnect cleanup to remove the app store listeners, clear the cache and
        // close a loading popup.
        handleDevDisconnectedIf();
        DevMgr.getBasicDevMgrInterface().unregisterListener(mBasicDevMgrListener);
        // Cancels a pending install request so its callback no longer arrives for this destroyed
        // screen.
        AppstoreModule.getInst().doCancelByCallback(installCallback);
        ImmersiveMgr.getInst().unregisterAdvancedListener(mImmsersiveListener);
    }


    private void onWebViewLeave() {
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.evaluateJavascript("javascript:onWebViewLeave()");
            }
        });
    }


    /**
     * Reads the program id and resolution from the info object, and the title, file id and
     * sequence id from the first videoInfo entry. It then sends them to user tracking as key=value
     * strings. The org.json get methods throw on a missing key or an empty array; the exception is
     * logged and the method ends without sending anything.
     */
    private void notifyPlayActionInfoByUserTrack(final String actionInfo) {
        String videoProgramId = null;
        String videoResolution = null;
        String videoTitle = null;
        String fileId = null;
        String sequenceId = null;
        try {
            JSONObject json = new JSONObject(actionInfo);
            JSONObject baseInfo = json.getJSONObject("info");
            if (baseInfo == null) { return; }
            videoProgramId = baseInfo.getString("programId");
            videoResolution = String.valueOf(baseInfo.getInt("resolution"));

            JSONArray videoInfoArr = baseInfo.getJSONArray("videoInfo");
            JSONObject videoInfo = null;
            if (videoInfoArr != null) {
                videoInfo = videoInfoArr.getJSONObject(0);
            }
            if (videoInfo != null) {
                videoTitle = videoInfo.getString("title");
                fileId = videoInfo.getString("fileId");
                sequenceId = videoInfo.getString("sequenceId");
            }
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: "+ ex.toString());
            return;
        }

        String strVideoIdInfo = "video_id=" + fileId;
        String strVideoNameInfo = "video_name=" + sequenceId;
        String strAlbumIdInfo = "album_id=" + videoProgramId;
        String strAlbumNameInfo = "album_name=" + videoTitle;
        String strDefinitionInfo = "definition=" + videoResolution;

        UiUserTracker.onButtonClick("VideoProjectionToTV", strVideoIdInfo,
                strVideoNameInfo, strAlbumIdInfo, strAlbumNameInfo, strDefinitionInfo);
    }

    /**
     * Returns 1 only when the user is logged in and the token is still available, and 0 otherwise.
     */
    private int isLogin() {
        boolean bLogin = false;
        if (TokenManager.isLogin(mActivity) && TokenManager.isTokenAvailable()) {
            bLogin = true;
        }

        return bLogin ? 1 : 0;
    }

    /**
     * Maps a relative path from the page into the app's root directory, and returns null when its
     * canonical form lies outside that directory. Example: "movies/list.json" resolves under the
     * root and is returned as root/movies/list.json, while "../other" resolves above the root,
     * fails the prefix test and yields null. An IOException while resolving also yields null.
     */
    private String resolveCachePath(String uriPath) {
        String root = Global.getRootPath(mActivity);
        String fileName = root + "/" + uriPath;
        try {
            String base = new File(root).getCanonicalPath();
            // The separator is added so a sibling directory whose name merely starts with the
            // root's name, such as root2, does not pass the prefix test.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = new File(fileName).getCanonicalPath();
            if (!target.startsWith(prefix)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // The path is returned in its non-canonical form; only its canonical form was checked.
        return fileName;
    }

    /**
     * Pending bridge callback of an onStartLogin call, answered and cleared in onResume.
     */
    private WVCallBackContext mLoinCallback = null;
    /**
     * Search page address set by the page; null until onSetSearchUri is called.
     */
    private String mSearchUrl = null;

    /**
     * Local services the page calls through the bridge. Results go back through the given callback
     * as JSON built by JsonUtil.
     */
    private WVJsApi.AppLocalAction appLocalAction = new WVJsApi.AppLocalAction() {

        @Override
        public void onSetTitleBar(final String title) {
            // The title change is posted to the main thread, as view changes must run there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titlebar().setTitle(title);
                }
            });
        }

        @Override
        public void onSetSearchUri(String uri) {
            mSearchUrl = uri;
        }

        @Override
        public void onIsLogin(WVCallBackContext callBackContext) {
            int status = isLogin();
            String jsonResult = JsonUtil.genResult(status);
            callBackContext.success(jsonResult);
        }

        @Override
        public void onStartLogin(WVCallBackContext callBackContext) {

            // The callback is kept unanswered until onResume runs after the login screen closes.
            mLoinCallback = callBackContext;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent (mActivity, LoginActivity.class);
                    // A negative request code delivers no activity result, which is why onResume
                    // reads the login state instead.
                    startActivityForResult(intent, -1);
                }
            });
        }

        @Override
        public void onGetNetworkState(WVCallBackContext callBackContext) {
            // Status 1 means a connection was detected and 0 means none.
            int status = NetUtil.detectNetworkConnected(mActivity) ? 1 : 0;
            String jsonResult = JsonUtil.genResult(status);
            callBackContext.success(jsonResult);
        }

        @Override
        public void onSaveCacheContent(String uriPath,  String content,
                                       WVCallBackContext callBackContext) {
            LogEx.i(tag(), "onSaveCacheContent");
            String fileName = resolveCachePath(uriPath);
            // Reports 0 when the path resolves outside the root directory or saving fails, and 1
            // on success.
            boolean status = fileName != null && FileCacheUtil.saveCacheContent(fileName, content);
            String jsonResult = JsonUtil.genResult(status ? 1 : 0);
            callBackContext.success(jsonResult);

        }

        @Override
        public void onGetCacheContent(String uriPath, WVCallBackContext callBackContext) {
                LogEx.i(tag(), "onGetCacheContent");
                String fileName = resolveCachePath(uriPath);
                // A rejected path answers with an empty string.
                String content = fileName != null ? FileCacheUtil.getCacheContent(fileName) : "";
                callBackContext.success(content);
        }

        @Override
        public void onShowProductDetail(String url) {
            // Opens the product page in its own screen, passing the given url as the productUrl
            // extra.
            Intent intent = new Intent(PresentationActivity.this, ProductDetailActivity.class);
            intent.putExtra("productUrl", url);
            startActivity(intent);
        }

        @Override
        public void onGetVersion(WVCallBackContext callBackContext) {
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("os", "android");
            result.put("versionCode", GLB.mAppVerCode + "");
            // Example answer: os "android" and versionCode as text, such as "120", wrapped with
            // status 1.
            String jsonResult = JsonUtil.genJsonResult(1, result);
            callBackContext.success(jsonResult);
        }
    };

    /**
     * Server calls from the page go through MtopUtil only for a logged-in user with an available
     * token. Otherwise a login popup is shown and the callback is not answered on that path.
     */
    WVJsApi.ServerAction serverAction = new WVJsApi.ServerAction() {

        @Override
        public void onServerRequest(String action, String params, WVCallBackContext callback) {
            if (TokenManager.isLogin(mActivity) && TokenManager.isTokenAvailable()) {
                MtopUtil.getInst().callApi(action, params, callback);
            } else {
                mLoginPopUp = new LoginTopPopup(mActivity);
                mLoginPopUp.prepare();
                mLoginPopUp.show();
            }

        }
    };

    /**
     * Builds the detail page address by appending programId to the detail page path, then starts
     * this screen with it as the url extra. AssertEx.logic checks that a caller was given.
     */
    public static void open(Activity caller, String programId) {
        AssertEx.logic(caller != null);
        String url = "http://movies.example/market/tv_movie_detail.php?id=" + programId;
        Intent intent = new Intent(caller, PresentationActivity.class);
        intent.putExtra("url", url);
        caller.startActivity(intent);
    }

}
