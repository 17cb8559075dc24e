/*
 * Shared base for pair controllers that tracks the phone's Wi-Fi connection and can run repeated
 * Wi-Fi scans. start registers one receiver for network, connectivity and scan-result broadcasts;
 * the receiver posts messages to a Handler, which rebuilds the State, passes scan lists to
 * onWiFiScanResult and reschedules scans. Subclasses switch scanning with startWifiScan and
 * stopWifiScan and override the hooks at the end. dispose undoes start, so the two must be paired.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;
import com.yunos.tvhelper.ui.dongle.utils.WifiSecurityUtil;
import com.yunos.tvhelper.ui.dongle.utils.WifiStateManager;

import java.util.List;

public abstract class BasePairController implements IPairController {

    protected final Context context;
    protected WifiManager wifiManager;
    protected Callback callback;
    protected String targetApSsid;
    protected String targetApSecret;
    protected int security;
    protected boolean hotelMode;
    /**
     * Last State built by notifyWiFiStateChange; null until the first MSG_WIFI_STATE_CHANGE is
     * handled after start.
     */
    private IPairController.State wifiState;

    /**
     * Gates both delivery of scan results and rescheduling of scans; clearing it makes a pending
     * scan message do nothing.
     */
    private boolean isWifiScanEnable;


    private static final int MSG_WIFI_STATE_CHANGE = 1;
    private static final int MSG_WIFI_SCAN_RESULT = 2;
    private static final int MSG_START_WIFI_SCAN = 3;

    /**
     * Built with the constructing thread's looper, so state refreshes, scans and subclass hooks
     * all run on that thread.
     */
    protected final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_STATE_CHANGE:
                    notifyWiFiStateChange();
                    return true;

                case MSG_WIFI_SCAN_RESULT:
                    onWiFiScanResult((List<ScanResult>) msg.obj);
                    return true;

                case MSG_START_WIFI_SCAN:
                    // Checked again because stopWifiScan may have run during the two-second delay.
                    if (isWifiScanEnable) {
                        wifiManager.startScan();
                    }
                    return true;
            }
            return false;
        }
    });

    BasePairController(Context context) {
        this.context = context;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiStateReceiver, filter);

        // Computes an initial state immediately instead of waiting for the first broadcast.
        handler.sendEmptyMessage(MSG_WIFI_STATE_CHANGE);
    }

    @Override
    public void dispose() {
        context.unregisterReceiver(wifiStateReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public State getWiFiState() {
        return wifiState;
    }


    @Override
    public void saveTargetNetworkConfiguration(String targetApSsid, String secret, int security, boolean hotelMode) {
        // An empty SSID falls back to the connected one: with wifiState connected to "Home",
        // passing null saves "Home"; with no known SSID it saves "".
        if (TextUtils.isEmpty(targetApSsid)) {
            targetApSsid = (wifiState != null && !TextUtils.isEmpty(wifiState.ssid)) ? wifiState.ssid : "";
        }

        this.targetApSsid = targetApSsid;
        // A null secret is stored as "" so later users always get a non-null string.
        this.targetApSecret = TextUtils.isEmpty(secret) ? "" : secret;
        this.security = security;
        this.hotelMode = hotelMode;
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                    || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                // A burst of network and connectivity broadcasts collapses into one refresh 100 ms
                // after the last of them.
                handler.removeMessages(MSG_WIFI_STATE_CHANGE);
                handler.sendEmptyMessageDelayed(MSG_WIFI_STATE_CHANGE, 100);
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                if (!isWifiScanEnable) {
                    return;
                }
                // Drops any undelivered older result list so only the newest is handled.
                handler.removeMessages(MSG_WIFI_SCAN_RESULT);
                Message msg = Message.obtain(handler,
                        MSG_WIFI_SCAN_RESULT,
                        wifiManager.getScanResults());
                handler.sendMessage(msg);

                // While scanning stays enabled and the subclass allows it, each result schedules
                // the next scan 2 s later; the loop ends when isWifiScanEnable is cleared or
                // dispose removes the pending message.
                if (isWifiScanEnable && continuousWifiScan()) {
                    handler.sendEmptyMessageDelayed(MSG_START_WIFI_SCAN, 2 * 1000 /* delayed 2 seconds */);
                }
            }
        }
    };

    private void notifyWiFiStateChange() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Stays disconnected when there is no Wi-Fi NetworkInfo or it is neither connected nor
        // connecting.
        IPairController.State state = IPairController.State.disconnected();

        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid =WifiStateManager.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo));
                state = IPairController.State.connected(ssid, WifiSecurityUtil.getCurrentNetworkSecurity(wifiManager, wifiInfo));
                // The hook runs before the callback and before wifiState changes, so getWiFiState
                // still returns the previous state inside it.
                onWiFiConnected(ssid);
            } else if (networkInfo.isConnectedOrConnecting()) {
                state = IPairController.State.connecting();
            }
        }

        if (callback != null) {
            callback.onWifiStateChange(state);
        }

        // Stored after notifying, so inside the callback the new state is visible only through its
        // argument.
        wifiState = state;
        LogEx.d(tag(), wifiState.toString());
    }

    /**
     * The function must be called after {@link #start()} and before {@link #dispose()};
     */
    protected void startWifiScan() {
        // Repeated calls while scanning do nothing, leaving the running loop as it is.
        if (!isWifiScanEnable) {
            isWifiScanEnable = true;
            wifiManager.startScan();
        }
    }

    protected void stopWifiScan() {
        isWifiScanEnable = false;
    }

    protected String tag() { return this.getClass().getSimpleName(); }
    /**
     * Return false to scan once per startWifiScan instead of every 2 seconds.
     */
    protected boolean continuousWifiScan() { return true; }
    /**
     * Runs on the handler thread with the latest list from WifiManager.getScanResults.
     */
    protected void onWiFiScanResult(List<ScanResult> results) {}
    protected void onWiFiConnected(String ssid) {}
}
