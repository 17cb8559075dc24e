/*
 * Thin wrapper over android.util.Log that gates debug and info output on a flag read lazily from a
 * system property; errors always go out. setEnable overrides the property for the rest of the
 * process.
 */
package com.yunos.tv.common.common;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Log of the tv libraries: debug and info only while enabled (property debug.yingshi.log=1),
 * errors always. upload hands a log file to the feedback channel; there is no log server here, so
 * the request is only written to the log.
 */
public class YLog {
    private static Boolean sEnable;

    public static boolean isEnable() {
        // The property is read once, on the first call, and cached. The check-then-set is not
        // locked, so two threads may both read it, which only repeats the lookup.
        if (sEnable == null) {
            sEnable = "1".equals(com.yunos.tv.utils.SystemProUtils.getSystemProperties("debug.yingshi.log"));
        }
        return sEnable;
    }

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void d(String tag, String msg) {
        if (isEnable()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isEnable()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void upload(Context context, String bizType, String logName, Map<String, String> params) {
        Log.i("YLog", "log upload requested: biz=" + bizType + ", log=" + logName + ", params=" + params);
    }
}
