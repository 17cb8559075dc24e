/*
 * Tells whether the phone is online by asking the connectivity service about the active network.
 */
package com.yunos.tvhelper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks of the app.
 */
public class NetUtil {

    /**
     * True when the phone has a connected network of any kind.
     */
    public static boolean detectNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return false;
        }
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }
}
