/*
 * Replacement for the dongle SDK's Wi-Fi helper (stub of the maker's SDK, called members only):
 * answers whether the phone's Wi-Fi is connected and whether its hotspot is on.
 */
package com.ali.ott.dongle.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class wifiOperation {
    private final Context mCtx;
    private final WifiManager mWifiManager;

    public wifiOperation(Context ctx, WifiManager wifiManager) {
        mCtx = ctx;
        mWifiManager = wifiManager;
    }

    public boolean isWifiConnect() {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null != cm ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        return null != info && info.isConnected();
    }

    /** The hotspot state is hidden API: asked by reflection, false when it can't be asked. */
    public boolean isWifiApEnabled() {
        if (null == mWifiManager) {
            return false;
        }
        try {
            Method m = mWifiManager.getClass().getMethod("isWifiApEnabled");
            return Boolean.TRUE.equals(m.invoke(mWifiManager));
        } catch (Exception e) {
            return false;
        }
    }
}
