/*
 * Reads the current Wi-Fi network's SSID and BSSID from the system WifiManager, and opens the
 * system Wi-Fi settings screen. Instead of returning null, both getters fall back to a fixed
 * placeholder string.
 */
package com.yunos.tvhelper.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WifiUtils {
	public static String getSSID() {
		String ret = null;
		WifiManager mgr = (WifiManager)LegoApp.ctx().getSystemService(Context.WIFI_SERVICE);

		try {
			WifiInfo info = mgr.getConnectionInfo();

			if (null == info) {
				LogEx.w("", "null wifi connection info");
			} else {
				ret = info.getSSID();
				StrUtil.isValidStr(ret);
			}
		} catch (Exception e) {
			LogEx.e("", "get ssid exception: " + e);
		}

		// Three failure paths end here alike: no connection info, an exception from the manager,
		// or a string StrUtil rejects; each of them yields "NO_WIFI_SSID".
		if (!StrUtil.isValidStr(ret)) {
			ret = "NO_WIFI_SSID";
			LogEx.e("", "failed to get wifi ssid");
		}

		return ret;
	}
	
	public static String getBSSID() {
        String ret = null;
        WifiManager mgr = (WifiManager)LegoApp.ctx().getSystemService(Context.WIFI_SERVICE);

        try {
            WifiInfo info = mgr.getConnectionInfo();

            if (null == info) {
                LogEx.w("", "null wifi connection info");
            } else {
                ret = info.getBSSID();
                StrUtil.isValidStr(ret);
            }
        } catch (Exception e) {
            LogEx.e("", "get bssid exception: " + e);
        }

        // This is the same fallback as getSSID, with its own placeholder so the two failures can
        // be told apart in the logs.
        if (!StrUtil.isValidStr(ret)) {
            ret = "NO_WIFI_BSSID";
            LogEx.e("", "failed to get wifi bssid");
        }

        return ret;
    }

	public static void openWifiSettingsActivity(Activity activity) {
		// Failures such as no activity handling the settings intent are logged and swallowed, so
		// the caller gets no signal.
		try {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			activity.startActivity(intent);
		} catch (Exception e) {
			LogEx.e("", "open wifi setting failed: " + e.toString());
		}
	}
	
	
}
