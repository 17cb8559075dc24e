/*
 * Stand-in for the ACCS push channel (the maker's SDK, not served): an in-process channel. Data
 * sent down the channel for a service id (ACCSClient.deliverData) is handed to the service class
 * that the bound app names for that id, as a TaoBaseService.onData call, like the real channel.
 */
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    private static String sAppKey;
    private static int sEnv;

    public static void setAppkey(Context context, String appKey, int env) {
        sAppKey = appKey;
        sEnv = env;
    }

    public static String getAppkey() {
        return sAppKey;
    }
}
