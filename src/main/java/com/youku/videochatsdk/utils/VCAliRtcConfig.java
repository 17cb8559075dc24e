/*
 * Holds process-wide SDK settings in static fields: the application context, the debug switches
 * and the server type. initConfig should run first, because getApplicationContext, and
 * VCSystemProUtils.getUtdid through it, return what it stored in sContext.
 */
package com.youku.videochatsdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class VCAliRtcConfig {

    public static boolean DEBUG;
    public static boolean DEBUG_CONFIG_LOG = true;

    public static Context sContext;
    public static Application mApplication;
    public static boolean isUpgradable;

    public static String SERVER_TYPE_ONLINE = "1";
    public static String SERVER_TYPE_PREPARE = "2";
    public static String SERVER_TYPE_TEST = "0";
    public static String serverType = SERVER_TYPE_ONLINE;

    public static Context getApplicationContext() {
        return sContext;
    }

    public static Application getApplication() {
        return mApplication;
    }

    /**
     * Debug is on when the manifest marks the app debuggable or the property debug.vchat.config is
     * "1". The debug flags are set before the server type and UUID are read.
     */
    public static void initConfig(Context context,Application application) {
        mApplication = application;
        sContext = context;
        boolean isdebug = isDebugApp(context);
        if (isPropDebug()){
            isdebug = true;
        }
        VCLog.setEnableDumpLogcat(isdebug);
        setDebug(isdebug);
        initServerType();
        VCSystemProUtils.initUUID(context);
    }

    public static boolean isDebugApp(Context context) {
        boolean result = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any failure, such as a null context, leaves result false.
            result = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return result;
    }

    public static void setDebug(boolean isDebug) {
        Log.e("SystemProUtils","setDebug: debug="+isDebug);
        DEBUG = isDebug;
        // When debug is off, DEBUG_CONFIG_LOG keeps its current value, which starts as true.
        if(DEBUG) {
            DEBUG_CONFIG_LOG = "true".equals(VCSystemProUtils.getSystemProperties("debug.debugconfig.vchat.log", "false"));
        }
    }

    public static boolean isPropDebug() {
        String flag = VCSystemProUtils.getSystemProperties("debug.vchat.config");
        if ("1".equals(flag)) {
            return true;
        }
        return false;
    }

    public static void initServerType() {
        // SERVER_TYPE_ONLINE is passed as the default for this property lookup.
        serverType = VCSystemProUtils.getSystemProperties("debug.vchat.server_type", SERVER_TYPE_ONLINE);
    }

    public static String getPid() {
        return "";
    }
}
