/*
 * Environment and app-key settings read from system properties, plus storage paths under the app's
 * own files directory. getEnv reads tvhelper.env again on every call, and the isOnlineEnv,
 * isTestEnv and isYuFa checks all go through it. IS_RELEASE_MODE and the account key fields, by
 * contrast, are fixed once when the class loads. getDownloadPath builds on getRootPath and creates
 * the download folder when it is missing.
 */
package com.yunos.lib.tvhelperengine.util;

import android.content.Context;

import java.io.File;

/**
 * Settings of the old engine. The server environment and the app keys come from system
 * properties (tvhelper.env: online, test or yufa; tvhelper.appkey / tvhelper.appsecret,
 * tvhelper.account.appkey / tvhelper.account.appsecret), so a local run names its own; no key
 * ships here.
 */
public class Global {
    public static final int ENV_ONLINE = 0;
    public static final int ENV_TEST = 1;
    public static final int ENV_YUFA = 2;

    /**
     * Evaluated once at class load and compared case-sensitively, so only an exact "test" turns
     * release mode off. A later change of the property is not seen here.
     */
    public static boolean IS_RELEASE_MODE = !"test".equals(System.getProperty("tvhelper.env", "online"));
    public static boolean IS_ENABLE_TRACK = false;
    public static boolean ENABLE_TOUCHPAD_VIBRATE = true;

    public static String SYS_UUID;
    public static String SYS_UUID_NO_LINE;

    public static final String APP_APK_FILE_NAME = "tvhelper.apk";

    public static String YUNOS_ACCOUNT_APPKEY = System.getProperty("tvhelper.account.appkey", "");
    public static String YUNOS_ACCOUNT_APPSECRET = System.getProperty("tvhelper.account.appsecret", "");

    /**
     * Any value other than test or yufa, ignoring case, falls back to ENV_ONLINE, and so does a
     * missing property; for example "Yufa" gives ENV_YUFA and "staging" gives ENV_ONLINE.
     */
    public static int getEnv() {
        String env = System.getProperty("tvhelper.env", "online");
        if ("test".equalsIgnoreCase(env)) {
            return ENV_TEST;
        } else if ("yufa".equalsIgnoreCase(env)) {
            return ENV_YUFA;
        }
        return ENV_ONLINE;
    }

    public static boolean isOnlineEnv() {
        return ENV_ONLINE == getEnv();
    }

    public static boolean isTestEnv() {
        return ENV_TEST == getEnv();
    }

    public static boolean isYuFa() {
        return ENV_YUFA == getEnv();
    }

    public static String getCurrentAppKey() {
        return System.getProperty("tvhelper.appkey", "");
    }

    public static String getCurrentAppSecret() {
        return System.getProperty("tvhelper.appsecret", "");
    }

    /**
     * The app's own storage root (external files dir when present, else the internal files dir),
     * without a trailing separator.
     */
    public static String getRootPath(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        if (null == dir) {
            dir = ctx.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Folder the updater downloads into, ending with a separator.
     */
    public static String getDownloadPath(Context ctx) {
        File dir = new File(getRootPath(ctx), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
