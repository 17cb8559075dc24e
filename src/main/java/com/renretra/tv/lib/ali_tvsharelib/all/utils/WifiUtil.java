/*
 * Reads the current Wi-Fi connection through WifiManager.getConnectionInfo and turns its SSID and
 * BSSID into plain strings. The values in UNKNOWN_SSID and NO_BSSID, like empty values, become the
 * caller's default. A SecurityException from the lookup is logged and treated as no connection.
 * The settings page is opened from a given activity, and a missing settings screen is only logged.
 * SharelibCtx must be set.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

/**
 * The connected Wi-Fi network's name and access point, and the system's Wi-Fi settings page.
 */
public class WifiUtil {
    private static final String TAG = "WifiUtil";
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final String NO_BSSID = "02:00:00:00:00:00";

    public static String getSSID() {
        // The no-argument forms answer an empty string when the value is not known.
        return getSSID("");
    }

    /** The SSID without its quotes, or def when not connected or not known. */
    public static String getSSID(String def) {
        WifiInfo info = wifiInfo();
        String ssid = (info != null) ? info.getSSID() : null;
        // Strips the surrounding quotes, so "home" in quotes becomes home, and an unquoted name is
        // kept. The length check keeps a lone quote character from reaching substring(1, 0), which
        // would throw.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // Checked after unquoting, so a name that was just two quotes also falls back to def.
        return (StrUtil.isValidStr(ssid) && !UNKNOWN_SSID.equals(ssid)) ? ssid : def;
    }

    public static String getBSSID() {
        return getBSSID("");
    }

    /** The access point's MAC address, or def when not connected or not known. */
    public static String getBSSID(String def) {
        WifiInfo info = wifiInfo();
        String bssid = (info != null) ? info.getBSSID() : null;
        // Compared as reported, so a BSSID in any other letter case is not matched against
        // NO_BSSID.
        return (StrUtil.isValidStr(bssid) && !NO_BSSID.equals(bssid)) ? bssid : def;
    }

    public static void openWifiSettingsActivity(Activity activity) {
        AssertEx.logic(activity != null);
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            LogEx.w(TAG, "no wifi settings: " + e.toString());
        }
    }

    private static WifiInfo wifiInfo() {
        // Uses the application context for the Wi-Fi service.
        WifiManager wm = (WifiManager) SharelibCtx.ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            return (wm != null) ? wm.getConnectionInfo() : null;
        } catch (SecurityException e) {
            LogEx.w(TAG, "no permission for wifi info: " + e.toString());
            return null;
        }
    }
}
