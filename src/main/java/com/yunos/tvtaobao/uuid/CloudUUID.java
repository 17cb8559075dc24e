/*
 * Holds static settings and answers UUID queries. getCloudUUID reads the "uuid" entry of the
 * "cloud_uuid" preferences and returns null until init has given it a context. generateUUIDAsyn
 * always reports ERROR_NO_SERVER.
 */
package com.yunos.tvtaobao.uuid;

import android.content.Context;
import android.os.SystemClock;

/**
 * The device's cloud UUID, issued by the maker's device-registration server. That server is not
 * reachable from this build, so this stand-in keeps a UUID once one is stored and answers a
 * generation request with failure (ERROR_NO_SERVER).
 */
public class CloudUUID {
    public static final int ERROR_NO_SERVER = 1;
    private static final String PREFS = "cloud_uuid";

    private static Context sContext;
    private static boolean sDebug;
    private static boolean sAndroidOnly;
    private static String sAuthCode;

    public static void init(Context context, boolean debug) {
        // Keeps the application context so the static field doesn't hold on to an Activity. A null
        // context leaves the class uninitialized.
        sContext = context == null ? null : context.getApplicationContext();
        sDebug = debug;
    }

    public static void setAndroidOnly(boolean androidOnly) {
        sAndroidOnly = androidOnly;
    }

    public static void setSMGAuthcode(String authCode) {
        sAuthCode = authCode;
    }

    /** The stored UUID, or null when none was ever issued. */
    public static String getCloudUUID() {
        if (sContext == null) {
            return null;
        }
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("uuid", null);
    }

    /** Asks the registration server for a UUID on a background thread. */
    public static void generateUUIDAsyn(final IUUIDListener listener, String deviceMode, String pid, int license) {
        // Taken on the caller's thread, so the reported time includes starting the thread.
        final long start = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener runs on the new thread, never the caller's; with a null listener
                // the request does nothing.
                if (listener != null) {
                    // Milliseconds divided by 1000f; for example, 250 ms gives 0.25.
                    listener.onCompleted(ERROR_NO_SERVER, (SystemClock.elapsedRealtime() - start) / 1000f);
                }
            }
        }, "cloud-uuid").start();
    }
}
