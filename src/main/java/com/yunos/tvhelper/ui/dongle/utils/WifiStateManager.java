/*
 * Watches Wi-Fi connection changes and reports them to one listener. The constructor registers a
 * receiver for network state broadcasts, and each broadcast restarts a 100 ms delayed message.
 * When that message fires, the current connectivity and WifiInfo are read and passed to the
 * listener on the main thread. Call destroy to unregister the receiver.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

public class WifiStateManager {
    static final String TAG = "WifiStateManager";

    private static final int MSG_WIFI_STATE_CHANGE = 1;


    private Context context;
    private WifiManager wifiManager;

    private WifiStateListener wifiStateListener;


    /**
     * Built with only a callback, so it uses the looper of the thread that constructs this object.
     */
    protected final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_STATE_CHANGE:
                    triggerCallBack(isWifiConnected(), getWifiInfo());
                    return true;

                default:
                    return false;
            }
        }
    });
    private ConnectivityManager connectivityManager;

    public WifiStateManager(Context context) {

        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiStateReceiver, filter);

    }

    public void setWifiStateListener(WifiStateListener wifiStateListener) {
        this.wifiStateListener = wifiStateListener;

        // Delivers the current state right away, so a new listener doesn't wait for the next
        // broadcast.
        triggerCallBack(isWifiConnected(), getWifiInfo());
    }

    /**
     * Connected means an active network of TYPE_WIFI exists. The ConnectivityManager is fetched on
     * first call and then cached.
     */
    public boolean isWifiConnected() {

        if (connectivityManager == null) {

            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        }

        if (connectivityManager != null) {

            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (connectivityManager != null && mNetworkInfo != null) {

                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                    return true;
                }

            }

        }

        return false;
    }

    public WifiInfo getWifiInfo() {
        if (wifiManager != null) {

            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive action:" + action);

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Removing the pending message before reposting debounces: broadcasts 50 ms apart
                // give one check, about 100 ms after the last.
                handler.removeMessages(MSG_WIFI_STATE_CHANGE);
                handler.sendEmptyMessageDelayed(MSG_WIFI_STATE_CHANGE, 100);
            }
        }
    };
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private void triggerCallBack(final boolean connected, final WifiInfo wifiInfo) {

        // The state is captured before posting, but the listener is read when the runnable runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wifiStateListener != null) {
                    wifiStateListener.onWifiStateChange(connected, wifiInfo);
                }
            }
        });
    }

    public void destroy() {
        context.unregisterReceiver(wifiStateReceiver);
    }


    public interface WifiStateListener {

        void onWifiStateChange(boolean connected, WifiInfo wifiInfo);
    }

    /**
     * On API 17 and above, strips one pair of surrounding quotes, so "\"Home\"" becomes "Home".
     * Null or empty input gives "".
     */
    public static String formalizeWiFiSSID(String ssid) {

        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !TextUtils.isEmpty(ssid)
                && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
