/*
 * Static helpers shared by the home monitor screens. Flags and per-device snapshot data live in
 * one private preferences file, where each per-device key is a fixed prefix followed by the device
 * id. Snapshot bitmaps live in one process-wide LruCache that is made lazily and guarded by the
 * class lock. The network, version and dialog helpers keep no state and turn failures into false,
 * an empty string or null.
 */
package com.yunos.tvhelper.ui.homemonitor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;
import android.widget.Toast;

import com.yunos.tvhelper.ui.homemonitor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the home monitor screens: first-start flag, snapshot time and change flag per
 * device (preferences "homemonitor"), an in-memory cache of the device snapshots, network state,
 * the app version and the no-network dialog.
 */
public class Util {
    private static final String PREFS = "homemonitor";
    private static final String KEY_FIRST_ENTER = "first_enter";
    private static final String KEY_PIC_TIME = "pic_time_";
    private static final String KEY_PIC_CHANGE = "pic_change_";
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    private static LruCache<String, Bitmap> sMemoryCache;

    /**
     * Every preference helper opens the same private file, so the key prefixes must stay distinct.
     * Writes use apply, which saves in the background, but a read in the same process right after
     * already sees the new value.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True until setFirstEnter has run once. */
    public static boolean isFirstEnter(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_ENTER, true);
    }

    public static void setFirstEnter(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_ENTER, false).apply();
    }

    /** When the device's snapshot was last taken (ms), 0 if never. */
    public static long getPicTime(Context context, String deviceId) {
        // The key is the prefix plus the id, so a null deviceId gives the key "pic_time_null" and
        // shares it with every other null caller.
        return prefs(context).getLong(KEY_PIC_TIME + deviceId, 0);
    }

    public static void setPicTime(Context context, String deviceId, long time) {
        prefs(context).edit().putLong(KEY_PIC_TIME + deviceId, time).apply();
    }

    /** Whether the device's snapshot file changed since the list last read it. */
    public static boolean hasPicChange(Context context, String deviceId) {
        // The flag is stored as text, not as a boolean. Only the exact string "true" reads as
        // changed, and a missing key falls back to "false", so setPicChange with "TRUE" or "yes"
        // reads back as unchanged.
        return "true".equals(prefs(context).getString(KEY_PIC_CHANGE + deviceId, "false"));
    }

    public static void setPicChange(Context context, String deviceId, String changed) {
        prefs(context).edit().putString(KEY_PIC_CHANGE + deviceId, changed).apply();
    }

    /** Makes the snapshot cache (an eighth of the heap) if there is none. */
    public static synchronized void initMemoryCache() {
        if (sMemoryCache != null) {
            return;
        }
        // maxMemory is in bytes, so dividing by 1024 gives KB and dividing by 8 takes an eighth. A
        // 256 MB heap gives 262144 / 8 = 32768 KB. The capacity and sizeOf must share this KB
        // unit.
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        sMemoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A bitmap under 1 KB counts as 0 here and so never pushes anything out of the
                // cache.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        initMemoryCache();
        // An existing entry is never replaced, so to store a new snapshot under the same key, call
        // clearBitmapFromMemCache first. A null key or bitmap is skipped, since LruCache rejects
        // nulls.
        if (key != null && bitmap != null && sMemoryCache.get(key) == null) {
            sMemoryCache.put(key, bitmap);
        }
    }

    public static synchronized Bitmap getBitmapFromMemCache(String key) {
        // Before initMemoryCache has run this returns null; it does not create the cache.
        return sMemoryCache == null || key == null ? null : sMemoryCache.get(key);
    }

    public static synchronized void clearBitmapFromMemCache(String key) {
        if (sMemoryCache != null && key != null) {
            sMemoryCache.remove(key);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing service, no active network, or any exception while reading them all count
            // as not connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns an empty string, never null, when the package has no version name or the
            // lookup fails.
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The dotted number in a version text ("monitor_2.1.0" gives "2.1.0"), or null. */
    public static String parseVersion(String version) {
        if (version == null) {
            return null;
        }
        Matcher m = VERSION.matcher(version);
        // find takes the first run of digits that has at least one dot-separated part. "a1.2b3.4"
        // gives "1.2", while "10", having no dot, gives null.
        return m.find() ? m.group() : null;
    }

    /** A dialog saying the network is not connected, closed by its button. */
    public static Dialog createNoNetworkDialog(Context context) {
        // This only builds the dialog; the caller must call show on it.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.monitor_network_unconnected)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
