/*
 * Process-wide switch in front of Android's Log: nothing is written until logging is enabled.
 */
package com.taobao.speech.asr.internal.utils;

import android.util.Log;

/**
 * The speech SDK's log: quiet until MRecognizer.openLog(true).
 */
public class JoyPrint {
    /**
     * volatile so a change from any thread takes effect at once; the default false keeps the log
     * quiet.
     */
    private static volatile boolean sEnabled;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        // The check comes before the Log call, so a disabled log writes nothing.
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, msg);
        }
    }
}
