/*
 * Returns the current wall-clock time in milliseconds since the epoch.
 */
package com.yunos.tvhelper.mtoprequest;

public class AppHelper {

    public static long getCurrentTime(){
        return System.currentTimeMillis();
    }
}
