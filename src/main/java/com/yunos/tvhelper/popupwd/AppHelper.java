/*
 * Returns wall-clock milliseconds since the Unix epoch.
 */
package com.yunos.tvhelper.popupwd;

public class AppHelper {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
