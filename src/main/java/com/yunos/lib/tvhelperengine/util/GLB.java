/*
 * Fills static fields once at engine start: a handler on the main looper, the vibrator service,
 * and the app's version code and name from its own package info. freeIf drops only the handler and
 * the vibrator, so the version fields and showVideoCallView keep their values afterwards.
 */
package com.yunos.lib.tvhelperengine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Process-wide values of the engine, filled by init (TVHelperEngine) from the application context
 * and dropped by freeIf.
 */
public class GLB {
    public static int mAppVerCode;
    public static String mAppVerName = "";
    public static Handler mMainThreadHandler;
    public static Vibrator mVibratorService;
    /**
     * Whether the main page shows the video call entry.
     */
    public static boolean showVideoCallView = false;

    public static void init(Context ctx) {
        // Bound to the main looper, so runnables posted to it run on the UI thread whichever
        // thread calls init.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mVibratorService = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            mAppVerCode = info.versionCode;
            // A null version name is stored as empty, so mAppVerName is never null.
            mAppVerName = null != info.versionName ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found the version fields keep their earlier values, 0 and ""
            // before the first successful init.
            LogEx.e("GLB", "no package info: " + e.toString());
        }
    }

    public static void freeIf() {
        // The version fields and showVideoCallView are left as they are.
        mVibratorService = null;
        mMainThreadHandler = null;
    }
}
