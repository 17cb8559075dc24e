/*
 * Replacement for the dongle SDK's log (stub of the maker's SDK, called members only): plain
 * logcat lines under one tag.
 */
package com.ali.ott.dongle.bluetoothUtil;

import android.util.Log;

public class BluetoothLog {
    private static final String TAG = "DongleBt";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
