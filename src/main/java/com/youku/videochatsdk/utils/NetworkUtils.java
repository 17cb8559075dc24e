/*
 * Describes the current connection as short strings for statistics and never throws. A missing
 * context, a missing system service or any exception all produce the empty answer of each method.
 */
package com.youku.videochatsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The phone's network, for the call statistics. */
public class NetworkUtils {

    /** "wifi", "mobile", "ethernet", another type's name, or "none". */
    public static String getNetType() {
        Context ctx = VCAliRtcConfig.getApplicationContext();
        if (ctx == null) {
            return "none";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network and a network that is not connected both count as none.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                default:
                    // Other types use the system's type name in lower case; a null name becomes
                    // "null" through String.valueOf.
                    return String.valueOf(info.getTypeName()).toLowerCase();
            }
        } catch (Exception e) {
            return "none";
        }
    }

    /** "ssid,rssi" of the Wi-Fi the phone is on, or "" when none. */
    public static String getWifiInfo() {
        Context ctx = VCAliRtcConfig.getApplicationContext();
        if (ctx == null) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // A network id of -1 means Wi-Fi is not associated with any network, so no SSID is
            // reported.
            if (info == null || info.getNetworkId() == -1) {
                return "";
            }
            // The SSID is used exactly as Android returns it, which for a known network includes
            // surrounding double quotes.
            return info.getSSID() + "," + info.getRssi();
        } catch (Exception e) {
            return "";
        }
    }
}
