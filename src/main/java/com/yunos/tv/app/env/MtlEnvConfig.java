/*
 * Builds the app's environment settings: an environment code (daily, prepare or online) and a ttid
 * string. Both are read from string resources, then the code is overridden by a saved preference
 * and forced to online unless the app is debuggable. The other methods turn that code into an mtop
 * EnvModeEnum, a raw integer and an app key, and AliTvConfig's D-mode changes the key and the id
 * used inside the ttid. A shared instance exists only after a built object is passed to
 * setMtlConfig.
 */
package com.yunos.tv.app.env;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.businesscommon.R;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.utils.PackageUtil;

import java.lang.ref.WeakReference;

import mtopsdk.mtop.domain.EnvModeEnum;

public class MtlEnvConfig {
    /**
     * Shared instance returned by getEnvConfig; it stays null until setMtlConfig is called,
     * because build only constructs an object and does not register it.
     */
    private static MtlEnvConfig mMtlConfigInstance;
    private static String KEY_TTID = "ttid";
    private static String KEY_ENV = "env";
    private static String KEY_PREFERENCE = "config";
    private static String MTL_ID = "tvyingshi_atlas";
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    private static String UA = "test";
    // env
    final class ENV {
        public static final int daily = 0;
        public static final int prepare = 1;
        public static final int online = 2;
    }

    /**
     * Held weakly; the readers below return early or report false when the application is gone.
     */
    private WeakReference<Application> mContextPtr;
    private String ttid;
    /**
     * Starts at 0, which is ENV.daily, and keeps that value if the resource read below throws
     * before parsing.
     */
    private int env;

    public static MtlEnvConfig getEnvConfig() {
        return mMtlConfigInstance;
    }

    public static void setMtlConfig(MtlEnvConfig config) {
        mMtlConfigInstance = config;
    }

    public static MtlEnvConfig build(Application context) {
        return new MtlEnvConfig(context);
    }

    private MtlEnvConfig(Application context) {
        mContextPtr = new WeakReference<Application>(context);
        // Order matters: resources give the default, the saved preference then overrides it, and
        // the debuggable check last forces online, so a saved daily or prepare choice only takes
        // effect in a debuggable app.
        getAllConfigFromResources();
        getSwitchableConfigFromPreferences();
        if (!isDebug()) {
            this.env = ENV.online;
        }

        Log.i("Config", "init with env:" + env);
    }

    /**
     * Matches exact lowercase names only; null, empty or any other text falls back to online, e.g.
     * "Daily" gives 2.
     */
    private int getEnvFromString(String env) {
        if (TextUtils.equals("online", env)) {
            return ENV.online;
        }

        if (TextUtils.equals("daily", env)) {
            return ENV.daily;
        }

        if (TextUtils.equals("prepare", env)) {
            return ENV.prepare;
        }

        return ENV.online;
    }

    private void getAllConfigFromResources() {
        Application ctx = mContextPtr.get();
        if (ctx == null) {
            return;
        }

        Resources resources = ctx.getResources();
        if (resources == null) {
            return;
        }

        try {
            String envText = resources.getString(R.string.env);
            this.env = getEnvFromString(envText);
            this.ttid = resources.getString(R.string.ttid) + '@' + getMtlId() + '_' + getVersion();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (LogProviderProxy.isLoggable(Log.INFO) ){
            LogProviderProxy.i("init.mtl", "ttid init with: " + this.ttid);
        }
    }

    private void getSwitchableConfigFromPreferences() {
        Application ctx = mContextPtr.get();
        if (ctx == null) {
            return;
        }
        SharedPreferences preferences = ctx.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        // The env value from resources is passed as the default, so it survives when nothing has
        // been saved yet.
        this.env = preferences.getInt(KEY_ENV, env);
    }

    private void setSwitchableConfigToPreference() {
        Application ctx = mContextPtr.get();
        if (ctx == null) {
            return;
        }
        SharedPreferences preferences = ctx.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_ENV, env);
        editor.apply();
    }

    public EnvModeEnum getMtopEnv() {
        // Maps daily to TEST and prepare to PREPARE; online and any unknown code both give ONLINE.
        switch (env) {
            case ENV.daily:
                return EnvModeEnum.TEST;
            case ENV.prepare:
                return EnvModeEnum.PREPARE;
            case ENV.online:
                return EnvModeEnum.ONLINE;
            default:
                return EnvModeEnum.ONLINE;
        }
    }

    public int getOrangeEnv() {
        return env;
    }

    public static String getUA() {
        return UA;
    }

    public String getTtid() {
        return ttid;
    }

    public boolean isDebug() {
        Application ctx = mContextPtr.get();
        if (ctx == null) {
            return false;
        }
        // True only when FLAG_DEBUGGABLE is set on the running app.
        int flag = ctx.getApplicationInfo().flags;
        return ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public String getVersion() {
        String versionStr = "";
        // Looks up this app's own package; the result is its versionName, or an empty string when
        // no PackageInfo comes back.
        PackageInfo packageinfo = PackageUtil.getPackageInfo(mContextPtr.get().getPackageName(), 0);
        if (packageinfo != null) {
            versionStr = packageinfo.versionName;
        }
        return versionStr;
    }

    public String getAppKey() {
        // Daily always returns its fixed key; every other code, including unknown ones, uses
        // AliTvConfig's current key in D-mode and the fixed key otherwise.
        switch (env) {
            case ENV.daily:
                return "YOUR_DAILY_APP_KEY";
            case ENV.prepare:
                if (AliTvConfig.getInstance().isDModeType()) {
                    return AliTvConfig.getInstance().getCurrentAppKey();
                }
                return "YOUR_APP_KEY";
            case ENV.online:
                if (AliTvConfig.getInstance().isDModeType()) {
                    return AliTvConfig.getInstance().getCurrentAppKey();
                }
                return "YOUR_APP_KEY";
            default:
                if (AliTvConfig.getInstance().isDModeType()) {
                    return AliTvConfig.getInstance().getCurrentAppKey();
                }
                return "YOUR_APP_KEY";
        }
    }

    public String getMtlId() {
        // In D-mode the product id from AliTvConfig replaces MTL_ID, which also changes the ttid
        // built at construction.
        if (AliTvConfig.getInstance().isDModeType()) {
            return AliTvConfig.getInstance().mtl_productId;
        }
        return MTL_ID;
    }
}
