/*
 * Replacement for the maker's commons network helper (stub of an outside library, called members
 * only): asks the system's connectivity service.
 */
package com.yunos.commons.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkManager {

    /** Whether a network is connected. */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    /** Same as isNetworkAvailable. */
    public static boolean isAvailable(Context ctx) {
        return isNetworkAvailable(ctx);
    }

    /** Tells the user there is no network. */
    public static void showNoNetwork(Context ctx) {
        Toast.makeText(ctx, "No network connection", Toast.LENGTH_SHORT).show();
    }
}
