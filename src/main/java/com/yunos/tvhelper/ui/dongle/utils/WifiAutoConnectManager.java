package com.yunos.tvhelper.ui.dongle.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Moves the phone to a given Wi-Fi (the dongle's hotspot, then back to the home network). Each
 * step is reported as a text message to mHandler when one is set.
 */
public class WifiAutoConnectManager {

    public Handler mHandler;

    private final WifiManager mWifiManager;

    public WifiAutoConnectManager(Context ctx, WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    /** Joins ssid with key (open network when key is empty). */
    public void connect(String ssid, String key) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("no ssid");
        }
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            // Wi-Fi comes on some time after this call and addNetwork fails until then, so this
            // thread waits for it, 3 s at most.
            for (int i = 0; i < 30 && !mWifiManager.isWifiEnabled(); i++) {
                SystemClock.sleep(100);
            }
            report("wifi enabled");
        }
        WifiConfiguration cfg = new WifiConfiguration();
        cfg.SSID = quoted(ssid);
        if (TextUtils.isEmpty(key)) {
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            cfg.preSharedKey = quoted(key);
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = mWifiManager.addNetwork(cfg);
        if (-1 == netId) {
            report("add network " + ssid + " failed");
            throw new IllegalStateException("add network " + ssid + " failed");
        }
        boolean ok = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        report("connect " + ssid + (ok ? "" : " failed"));
    }

    /** Leaves the current Wi-Fi and forgets it, so the phone does not rejoin it by itself. */
    public void disconnectAndForgetcurrentWifi() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (null != info && -1 != info.getNetworkId()) {
            int netId = info.getNetworkId();
            mWifiManager.disableNetwork(netId);
            mWifiManager.removeNetwork(netId);
            report("forget " + info.getSSID());
        }
        mWifiManager.disconnect();
    }

    private static String quoted(String s) {
        return s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2 ? s : "\"" + s + "\"";
    }

    private void report(String text) {
        if (null != mHandler) {
            Message.obtain(mHandler, 0, text).sendToTarget();
        }
    }
}
