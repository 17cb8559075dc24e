/*
 * Static setup helpers that run against the Application. initUT configures UTAnalytics user
 * tracking, initCrashSDK enables the Motu crash reporter, and initHttpManager installs a default
 * OkHttpClient into HttpRequestManager when none is set. All three read VCAliRtcConfig.DEBUG, and
 * initUT and initCrashSDK both identify the app by AliRtcConstants.mAppkey and the app's
 * versionName. The methods share no state and do not call one another; the http path runs
 * initHttpManager, then initHttpClient, then createHttpClient.
 */
package com.youku.videochatbase.utils;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTTeamWork;
import com.youku.videochatsdk.utils.AliRtcConstants;
import com.youku.videochatsdk.utils.AppUtils;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.utils.VCSystemProUtils;
import com.yunos.tv.common.http.SSLTrustAllSocketFactory;
import com.yunos.tv.common.internal.DebugOptionReader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class UTUtils {

    private static String TAG = UTUtils.class.getSimpleName();

    /**
     * Real-time debug is turned on only when DEBUG is set and the system property
     * debug.vchat.debugkey is non-empty. With DEBUG set but no key, nothing is toggled; without
     * DEBUG it is turned off explicitly. Automatic page tracking is then disabled before the
     * application and its callbacks are registered.
     */
    public static void initUT(Application application) {
        // 初始化 ut
        if (VCAliRtcConfig.DEBUG) {
            String debugKey = VCSystemProUtils.getSystemProperties("debug.vchat.debugkey", "");
            Log.d(TAG, "initUt debugKey : " + debugKey);
            if (!TextUtils.isEmpty(debugKey)) {
                Map<String, String> params = new HashMap<>();
                params.put("debug_api_url", "https://usertrack.example/upload_records_from_client");
                params.put("debug_key", debugKey);
                params.put("debug_sampling_option", "true");
                UTTeamWork.getInstance().turnOnRealTimeDebug(params);
            }
        } else {
            UTAnalytics.getInstance().turnOffRealTimeDebug();
        }

        UTAnalytics.getInstance().turnOffAutoPageTrack();
        UTAnalytics.getInstance().setAppApplicationInstance(application, new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                return AppUtils.getAppInfo().versionName;
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                // A new signing object is built on every call from the shared app key and secret.
                return new UTBaseRequestAuthentication(AliRtcConstants.mAppkey, AliRtcConstants.mAppSecret);
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

            @Override
            public String getUTChannel() {
                return null;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                // Reports UT's crash handler as disabled; crash capture in this class is set up
                // separately by initCrashSDK.
                return true;
            }

            @Override
            public boolean isUTLogEnable() {
                return VCAliRtcConfig.DEBUG;
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }
        });
    }

    public static void initCrashSDK(Application application) {
        // 初始化 motu 的 crash
        String appkey = AliRtcConstants.mAppkey;
        String appVersion = AppUtils.getAppInfo().versionName;
        // The device model is what gets passed as the deviceId argument below.
        String deviceId = VCSystemProUtils.getDeviceModel();
        String channel = "";
        try {
            ReporterConfigure config = new ReporterConfigure();
            config.setEnableDebug(VCAliRtcConfig.DEBUG);
            config.setEnableDumpSysLog(true);
            config.setEnableDumpRadioLog(true);
            config.setEnableDumpAllThread(true);
            config.setEnableDumpEventsLog(true);
            config.setEnableANRMainThreadOnly(true);
            config.setEnableCatchANRException(true);
            config.enableDeduplication = true;
            config.isCloseMainLooperSampling = true;
            MotuCrashReporter.getInstance().enable(application, appkey + "@android", appkey, appVersion, deviceId, channel, config);
            MotuCrashReporter.getInstance().setCrashCaughtListener(new IUTCrashCaughtListener() {
                @Override
                public Map<String, Object> onCrashCaught(Thread thread, Throwable ex) {
                    // Every caught crash gets an empty map from this listener.
                    return new HashMap<>();
                }
            });
            MotuCrashReporter.getInstance().registerLifeCallbacks(application);
            MotuCrashReporter.getInstance().closeNativeSignalTerm();
        } catch (Exception e) {
            Log.e(TAG, "Analytics::initMotuCrashSDK", e);
        }
    }

    /**
     * Returns at once when HttpRequestManager already holds a default client. If that lookup
     * returned null or threw, initHttpClient(false) installs one. The second check then returns if
     * a client is now present, and otherwise calls initHttpClient(false) again. Exceptions are
     * printed, not rethrown.
     */
    public static void initHttpManager() {
        OkHttpClient defaultClient = null;
        try {
            defaultClient = com.yunos.tv.common.http.HttpRequestManager.getDefaultHttpClient();
            if (defaultClient != null) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (defaultClient == null) {
            initHttpClient(false);
        }

        try {
            if (com.yunos.tv.common.http.HttpRequestManager.getDefaultHttpClient() != null) {
                if (VCAliRtcConfig.DEBUG) {
                    VCLog.i(TAG, "initHttpManager client already set");
                }
                return;
            }

            initHttpClient(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the client from createHttpClient(debug) and a DebugOptionReader that reads DEBUG on
     * each query. Any Throwable is logged as a warning, so no failure leaves this method.
     */
    private static void initHttpClient(boolean debug) {
        try {
            if (VCAliRtcConfig.DEBUG) {
                VCLog.w(TAG, "ok_http_trust_all : " + debug);
            }

            com.yunos.tv.common.http.HttpRequestManager.setDefaultHttpClient(createHttpClient(debug));

            com.yunos.tv.common.http.HttpRequestManager.setDebug(new DebugOptionReader() {
                public boolean isDebug() {
                    return VCAliRtcConfig.DEBUG;
                }
            });
        } catch (Throwable e) {
            VCLog.w(TAG, "setDefaultHttpClient exception ", e);
        }
    }

    /**
     * Returns a default OkHttpClient. The SSL socket factory is replaced with
     * SSLTrustAllSocketFactory's only when debug is true, and every call path in this class passes
     * false.
     */
    private static OkHttpClient createHttpClient(boolean debug) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        if (debug) {
            clientBuilder.sslSocketFactory(SSLTrustAllSocketFactory.getSocketFactory());
        }
        return clientBuilder.build();
    }
}
