/*
 * Stand-in for Youku's analytics agent (maker's SDK, not served): events go to the log.
 */
package com.youku.analytics;

import android.util.Log;

import java.util.Map;

public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    public static void utControlClick(String pageName, String control, Map<String, String> props) {
        Log.d(TAG, "click " + pageName + "/" + control + " " + props);
    }

    public static void utCustomEvent(String pageName, int eventId, String arg1, String arg2, String arg3,
                                     Map<String, String> props) {
        Log.d(TAG, "event " + eventId + " " + pageName + "/" + arg1 + " " + props);
    }
}
