/*
 * Tracks the phone's Wi-Fi IPv4 address through the system connectivity broadcast and passes each
 * change to observers. The constructor seeds mLastIp from the current address. The receiver is
 * registered lazily when the first observer or device-manager observer arrives, and closeObj
 * unregisters it and clears every observer. Each broadcast runs onNetworkChanged, which compares
 * the new address with mLastIp, stores it, and notifies the device-manager observer before the
 * rest.
 */
package com.yunos.lib.tvhelperengine.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

/**
 * Watches the phone's Wi-Fi: its address and network name. On each connectivity change the
 * observers (and the device manager's observer, which is told first) get the current Wi-Fi
 * address, null when Wi-Fi is gone, and whether it differs from the one before.
 */
public class wifiMgr {

    public interface wifiIPChangeObserver {
        void notify(String curWifiIP, boolean ipChange);
    }

    private final Context mCtx;
    /**
     * A set, so registering the same observer twice keeps one entry and it is notified once per
     * change.
     */
    private final Set<wifiIPChangeObserver> mObservers = new HashSet<wifiIPChangeObserver>();
    private wifiIPChangeObserver mDevMgrObserver;
    private String mLastIp;
    /**
     * Ensures the receiver is added at most once, and that closeObj only unregisters a receiver
     * that was actually registered.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged();
        }
    };

    wifiMgr(Context ctx) {
        mCtx = ctx.getApplicationContext();
        InetAddress addr = getLocalIpAddress();
        mLastIp = null != addr ? addr.getHostAddress() : null;
    }

    private void registerReceiverIf() {
        if (!mReceiverRegistered) {
            mCtx.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mReceiverRegistered = true;
        }
    }

    void closeObj() {
        if (mReceiverRegistered) {
            mCtx.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        mObservers.clear();
        mDevMgrObserver = null;
    }

    void onNetworkChanged() {
        // The address is read only while Wi-Fi reports connected, so observers get null when it is
        // not, even if WifiManager still returns an address.
        InetAddress addr = isEnableWifiNetwork() ? getLocalIpAddress() : null;
        String ip = null != addr ? addr.getHostAddress() : null;
        boolean changed = (null == ip) ? (null != mLastIp) : !ip.equals(mLastIp);
        mLastIp = ip;
        LogEx.i("wifiMgr", "wifi ip: " + ip + ", changed: " + changed);
        if (null != mDevMgrObserver) {
            mDevMgrObserver.notify(ip, changed);
        }
        // Iterates over a snapshot array, so an observer may register or unregister itself inside
        // notify without disturbing the loop.
        for (Object obj : mObservers.toArray()) {
            ((wifiIPChangeObserver) obj).notify(ip, changed);
        }
    }

    public void registerObserver(wifiIPChangeObserver observer) {
        registerReceiverIf();
        mObservers.add(observer);
    }

    public void unRegisterObserver(wifiIPChangeObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * The device manager's own observer; null removes it.
     */
    public void setDeviceMgrObserver(wifiIPChangeObserver observer) {
        if (null != observer) {
            registerReceiverIf();
        }
        mDevMgrObserver = observer;
    }

    public boolean isEnableWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return null != info && info.isConnected();
    }

    /**
     * The phone's Wi-Fi address, or null without one.
     */
    public InetAddress getLocalIpAddress() {
        WifiManager wm = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        if (null == wm) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (null == info || 0 == info.getIpAddress()) {
            return null;
        }
        int ip = info.getIpAddress();
        // WifiInfo packs the address with its first octet in the lowest byte, so the int is
        // unpacked low byte first; for example 0x0501A8C0 becomes 192.168.1.5.
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * The Wi-Fi network's name without quotes, or null when not on Wi-Fi.
     */
    public String getSSID() {
        WifiManager wm = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        if (null == wm) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (null == info || null == info.getSSID()) {
            return null;
        }
        String ssid = info.getSSID();
        // Android reports a UTF-8 network name wrapped in double quotes. Only a value that both
        // starts and ends with a quote is unwrapped, so "\"home\"" becomes home while an unquoted
        // name passes through unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
