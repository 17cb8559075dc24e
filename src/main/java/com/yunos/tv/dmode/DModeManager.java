/*
 * Rewrites deep-link URIs onto the schemes configured in AliTvConfig, answers property and UUID
 * queries differently when mbDModeType is set, and arranges for the cloud UUID to be regenerated
 * while it is still UUIDManager's default value. replaceScheme, getNewactivityUrl and
 * createIntentForUri form one rewrite path: the latter two call replaceScheme only in D mode, then
 * wrap or parse its result. The UUID queries delegate to the UUIDManager singleton.
 * initDModeConfigOther registers a network-state listener and an auto-time settings observer;
 * while the UUID is still the default, each starts asyncInitDModeUUID and takes itself off its
 * registration.
 */
package com.yunos.tv.dmode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.youku.android.mws.provider.env.DeviceEnvProxy;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.security.label.Label;
import com.yunos.security.label.LabelValueFetcher;
import com.yunos.security.label.LabelWraper;
import com.yunos.tv.common.network.NetworkManager;

import java.util.List;

public class DModeManager {
    private static final String TAG = "DModeManager";
    public static final String ALIMARKET_SCHEME = "alimarket://";
    public static final String APP_STORE_SCHEME = "appstore://";
    public static final String ACCOUNT_SCHEME_SDK = "account_sdk://";
    public static final String ACCOUNT_SCHEME_YS = "account_ys://";
    public static final String ACCOUNT_SCHEME_TAITAN = "account_taitan://";
    public static final String TITAN_ALIMARKET_SCHEME = "titan_alimarket://";
    public static final String TITAN_APPSTORE_SCHEME = "titan_appstore://";
    //new mode
    public static final String NEWACTIVITY_SCHEME_HOST_0 = "yunos_newactivity://";
    public static final String NEWACTIVITY_SCHEME_HOST_1 = "tvblitzweb://";

    //cibn mode
    public static final String ACCOUNT_SCHEME_CIBN = "account_cibn://";
    public static final String YS_SCHEME_HOST = "yunostv_yingshi://";
    public static final String CIBN_SCHEME_HOST = "cibntv_yingshi://";

    //wasu mode
    public static final String ACCOUNT_SCHEME_WASU = "account_wasu://";

    private static DModeManager mInstance = null;

    public static DModeManager getInstance() {
        if (mInstance == null) {
            synchronized (DModeManager.class) {
                if (mInstance == null) {
                    mInstance = new DModeManager();
                }
            }
        }
        return mInstance;
    }

    public static String replaceScheme(String str) {
        String newScheme = AliTvConfig.getInstance().newactivityScheme + "://";
        if (str.contains(NEWACTIVITY_SCHEME_HOST_0)) {
            str = str.replaceAll(NEWACTIVITY_SCHEME_HOST_0, newScheme);
        } else if (str.contains(NEWACTIVITY_SCHEME_HOST_1)) {
            str = str.replaceAll(NEWACTIVITY_SCHEME_HOST_1, newScheme);
        } else if (str.contains(YS_SCHEME_HOST)) {
            String appScheme = AliTvConfig.getInstance().appScheme + "://";
            str = str.replaceAll(YS_SCHEME_HOST, appScheme);
        } else if (str.contains(ACCOUNT_SCHEME_SDK)) {
            if (AliTvConfig.getInstance().mbDModeType) {
                if (AliTvConfig.getInstance().mbTaitanType) {//titan
                    str = str.replaceAll(ACCOUNT_SCHEME_SDK, ACCOUNT_SCHEME_TAITAN);
                } else if (AliTvConfig.getInstance().mbWasuKMPackageName) { // wasu
                    str = str.replaceAll(ACCOUNT_SCHEME_SDK, ACCOUNT_SCHEME_WASU);
                } else { // cibn
                    str = str.replaceAll(ACCOUNT_SCHEME_SDK, ACCOUNT_SCHEME_CIBN);
                }
            } else {
                str = str.replaceAll(ACCOUNT_SCHEME_SDK, ACCOUNT_SCHEME_YS);
            }

        } else {
            // Reached only when none of the four schemes above occurs. The two store rewrites need
            // the scheme at the very start of the string and apply only when hasPackage reports
            // the store package missing; that package lookup runs on every call through this
            // branch.
            if (AliTvConfig.getInstance().mbTaitanType) {
                boolean hasAppStore = DeviceEnvProxy.getProxy().hasPackage("com.yunos.tv.appstore");
                if (str.contains(ACCOUNT_SCHEME_YS)) {
                    str = str.replaceAll(ACCOUNT_SCHEME_YS, ACCOUNT_SCHEME_TAITAN);
                } else if (str.contains(CIBN_SCHEME_HOST)) {
                    str = str.replaceAll(CIBN_SCHEME_HOST, YS_SCHEME_HOST);
                } else if (str.startsWith(APP_STORE_SCHEME) && !hasAppStore) {
                    str = str.replaceAll(APP_STORE_SCHEME, TITAN_APPSTORE_SCHEME);
                } else if (str.startsWith(ALIMARKET_SCHEME) && !hasAppStore) {
                    str = str.replaceAll(ALIMARKET_SCHEME, TITAN_ALIMARKET_SCHEME);
                }
            } else if (AliTvConfig.getInstance().mbWasuKMPackageName && str.contains(ACCOUNT_SCHEME_YS)) {
                    str = str.replaceAll(ACCOUNT_SCHEME_YS,ACCOUNT_SCHEME_WASU);
            }
        }
        return str;
    }

    public static String getNewactivityUrl(String url) {
        String newScheme = AliTvConfig.getInstance().newactivityScheme;
        if (URLUtil.isNetworkUrl(url) && URLUtil.isValidUrl(url)) {
            if (AliTvConfig.getInstance().mbDModeType) {
                url = newScheme + "://detail?url=" + Uri.encode(url);
            } else {
                url = newScheme + "://detail?webtype=yunos&url=" + Uri.encode(url);
            }
        } else if (AliTvConfig.getInstance().mbDModeType) {
            url = replaceScheme(url);
        }
        return url;
    }

    /**
     * Returns null for null or empty input or when parsing throws, so callers must check; the
     * error log shows the input before rewriting.
     */
    public static Intent createIntentForUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            String replaceUrl = uri;
            if (AliTvConfig.getInstance().mbDModeType) {
                replaceUrl = replaceScheme(uri);
            }
            try {
                Uri uriObj = Uri.parse(replaceUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uriObj);
                return intent;
            } catch (Throwable e) {
                Log.e(TAG, "createIntentForUri fail... uri=" + uri);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * ret is the caller's fallback, returned unchanged for an empty key, outside D mode, or for
     * any key other than the two matched here ignoring case.
     */
    public String getChangeProperty(String key, String ret) {
        if (TextUtils.isEmpty(key) || (!AliTvConfig.getInstance().mbDModeType)) {
            return ret;
        }
        if (key.equalsIgnoreCase("ro.yunos.domain.license")) {
            return String.valueOf(AliTvConfig.getInstance().domainLicense);
        } else if (key.equalsIgnoreCase("yingshi_ccode")) {
            // One of three fixed codes: the first needs mbCIBNLicense, isOpenDataPanel and an
            // mOperatorPid equal to one of the two listed values; mbCIBNLicense alone gives the
            // second; otherwise the third.
            if (AliTvConfig.getInstance().mbCIBNLicense) {
                if (AliTvConfig.getInstance().isOpenDataPanel && ("7ba150d9003d6425".equalsIgnoreCase(AliTvConfig.getInstance().mOperatorPid) || "fea34dc59b0ebcc5".equalsIgnoreCase(AliTvConfig.getInstance().mOperatorPid))) {
                    ret = "010301020C";
                } else {
                    ret = "0103010102";
                }
            } else {
                ret = "0103010103";
            }
        }
        return ret;
    }

    @Deprecated
    public static boolean isDModeEnv() {
        return AliTvConfig.getInstance().mbDModeType;
    }

    /**
     * True only in D mode and only when UUIDManager reports a non-empty cloud UUID.
     */
    public boolean hasDModeUUID() {
        if (AliTvConfig.getInstance().mbDModeType) {
            return !TextUtils.isEmpty(getDModeCloudUUID());
        }
        return false;
    }

    public String getDModeCloudUUID() {
        return UUIDManager.getInstance().getDModeCloudUUID();
    }

    /**
     * Outside D mode a UUID counts as present without any check.
     */
    public boolean isExistsUUID() {
        if (AliTvConfig.getInstance().mbDModeType) {
            return hasDModeUUID();
        } else {
            return true;
        }
    }

    /**
     * Synchronous: UUIDManager initializes the library and calls cbk on this thread, always with
     * true.
     */
    public void initDModeUUID(Context ctx, UUIDManager.IDModeUUIDCallback cbk) {
        UUIDManager.getInstance().initDModeUUID(ctx, cbk);
    }

    /**
     * Returns "" when conversion yields no labels or throws. In D mode the LabelValueFetcher flag
     * is set before conversion and labels whose key is "token", ignoring case, are dropped from
     * the JSON.
     */
    public String convertLablesToJsonByLabelWraper(Context context, String names, String lables) {
        String ret = "";
        if (AliTvConfig.getInstance().mbDModeType) {
            LabelValueFetcher.useTvTaobaoUUID(true);
        }
        try {
            List<Label> labels = LabelWraper.convertJsonToLabels(context, names, lables);
            if (labels != null && labels.size() > 0) {
                if (AliTvConfig.getInstance().mbDModeType) {
                    // Walking backward means remove(i) shifts only entries already visited; a
                    // forward loop would skip the element after each removal.
                    for (int i = labels.size() - 1; i >= 0; i--) {
                        String key = labels.get(i).getKey();
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equalsIgnoreCase("token")) {
                                labels.remove(i);
                            }
                        }
                    }
                }
                ret = LabelWraper.convertLablesToJson(labels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Runs on the main looper when the auto-time setting changes. While the UUID is still the
     * default it unregisters itself before starting generation, so one change starts at most one
     * run; with a real UUID it stays registered and does nothing. It relies on the context set in
     * initDModeConfigOther before registration.
     */
    private UUIDContentObserver mAutoTimeObserver = new UUIDContentObserver(new Handler(Looper.getMainLooper())) {
        public void onChange(boolean selfChange) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "Auto time state changed");
            }
            if (DModeManager.getInstance().isDefaultUUID()) {
                try {
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "Auto time state changed asyncInitDModeUUID");
                    }
                    getAppContext().getContentResolver().unregisterContentObserver(mAutoTimeObserver);
                    UUIDManager.getInstance().asyncInitDModeUUID(getAppContext(), new UUIDManager.IDModeUUIDCallback() {
                        public void onProcessCallback(boolean ret) {
                            DModeManager.getInstance().updateUUID();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Acts only when the new state is connected. With the default UUID it unregisters in the
     * generation callback; otherwise it unregisters at once.
     */
    NetworkManager.INetworkListener mINetworkListener = new NetworkManager.INetworkListener() {
        public void onNetworkChanged(boolean connected, boolean connectedLast) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "onNetworkChanged isConnected:" + connected + ", lastConnected:" + connectedLast);
            }
            if (connected) {
                try {
                    if (DModeManager.getInstance().isDefaultUUID()) {
                        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                            LogProviderProxy.d(TAG, "onNetworkChanged asyncInitDModeUUID...");
                        }
                        UUIDManager.getInstance().asyncInitDModeUUID(NetworkManager.instance().getApplicationContext(), new UUIDManager.IDModeUUIDCallback() {
                            public void onProcessCallback(boolean ret) {
                                DModeManager.getInstance().updateUUID();
                                NetworkManager.instance().unregisterStateChangedListener(mINetworkListener);
                            }
                        });
                    } else {
                        NetworkManager.instance().unregisterStateChangedListener(mINetworkListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public boolean isDefaultUUID() {
        return UUIDManager.getInstance().isDefaultUUID();
    }

    /**
     * Only reads and logs the current UUID; nothing is stored.
     */
    public void updateUUID() {
        String uuid = getDModeCloudUUID();
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "updateUUID uuid=" + uuid);
        }
    }

    @Deprecated
    public void initAccountSDKEx(Context context, boolean bEnvTest, Bundle bundle) {
        if (LogProviderProxy.isLoggable(Log.WARN)) {
            LogProviderProxy.w(TAG, "initAccountSDKEx... already Deprecated");
        }
    }

    @Deprecated
    public void initAccountSDK(Context context, boolean bEnvTest) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "initAccountSDK... already Deprecated");
        }
    }

    /**
     * Does work only while the UUID is still the default and context is non-null. When offline it
     * gives NetworkManager an application context if it has none, since the listener later reads
     * it back. The observer gets its context before registerContentObserver, with
     * notifyForDescendants true. Exceptions are logged and swallowed.
     */
    public void initDModeConfigOther(Context context) {
        try {
            if (isDefaultUUID() && context != null) {
                if (!NetworkManager.instance().isNetworkConnected()) {
                    if (NetworkManager.instance().getApplicationContext() == null) {
                        NetworkManager.instance().init(context.getApplicationContext());
                    }
                    NetworkManager.instance().registerStateChangedListener(mINetworkListener);
                }
                mAutoTimeObserver.setAppContext(context.getApplicationContext());
                context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.AUTO_TIME), true, mAutoTimeObserver);
            }
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e("init.new", "---initDModeSDK error--");
            }
            e.printStackTrace();
        }
    }

    @Deprecated
    public void initNewactivity(Context context) {
        initDModeConfigOther(context);
    }

}
