/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.hpplaylink.report.HpplayReporter from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.hpplaylink.report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Usage reporting of the SDK: the stand-in only logs. */
public class HpplayReporter {
    private static final String TAG = "HpplayReporter";

    public static void init(Context ctx) {
        Log.i(TAG, "init");
    }

    public static void release(Context ctx) {
        Log.i(TAG, "release");
    }

    public static void report(Context ctx, String code) {
        Log.i(TAG, "report " + code);
    }

    public static void reportEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
