/*
 * Replacement for the dongle SDK's classic-Bluetooth client (stub of the maker's SDK, called
 * members only). It discovers devices with the phone's Bluetooth adapter, connects to the chosen
 * one over RFCOMM (serial port profile) and exchanges one JSON line per message:
 * phone -> dongle {"ssid", "key"}, dongle -> phone {"bt": bool, "wifi": bool}.
 */
package com.ali.ott.dongle.adapter.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ali.ott.dongle.wifi.wifiOperation;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * create registers one receiver that passes discovery and pairing broadcasts to the listener, and
 * destroy unregisters it, stops discovery and closes the socket. selectedDivice connects on a new
 * thread and keeps the socket in mSocket. sendBtMessage throws unless that connect has succeeded;
 * it then writes one line and waits for one reply line on another thread. Both report back on the
 * main thread through the listener: a failed connect gives false, and a failed exchange gives a
 * null reply. The Wi-Fi queries read the current state from the system services on each call.
 */
public class BTClientManager implements IBTClientManager {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context mCtx;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BTClientListener mListener;
    private BluetoothSocket mSocket;
    private boolean mCreated;

    public BTClientManager(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == mListener) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                mListener.onBTFoundDivice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mListener.onBTFinishDiscovery();
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                mListener.onBTPairRequest();
            }
        }
    };

    @Override
    public void create() {
        if (mCreated) {
            return;
        }
        mCreated = true;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mCtx.registerReceiver(mReceiver, filter);
    }

    @Override
    public void destroy() {
        if (mCreated) {
            mCreated = false;
            mCtx.unregisterReceiver(mReceiver);
        }
        stopScanDevice();
        closeSocket();
    }

    @Override
    public void setClientConnectListener(BTClientListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isBlueToothEnable() {
        return null != adapter() && adapter().isEnabled();
    }

    @Override
    public void startScanDevice() {
        if (isBlueToothEnable() && !adapter().isDiscovering()) {
            adapter().startDiscovery();
        }
    }

    @Override
    public void stopScanDevice() {
        if (isBlueToothEnable() && adapter().isDiscovering()) {
            adapter().cancelDiscovery();
        }
    }

    @Override
    public void selectedDivice(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    closeSocket();
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    mSocket = socket;
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean connected = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mListener) {
                            mListener.onBTConnectSuccess(connected);
                        }
                    }
                });
            }
        }, "dongle-bt-connect").start();
    }

    @Override
    public void sendBtMessage(final String ssid, final String key) {
        final BluetoothSocket socket = mSocket;
        if (null == socket) {
            throw new IllegalStateException("no dongle connected");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                boolean bt = false;
                boolean wifi = false;
                try {
                    JSONObject msg = new JSONObject();
                    msg.put("ssid", ssid);
                    msg.put("key", key);
                    OutputStream out = socket.getOutputStream();
                    out.write((msg.toString() + "\n").getBytes(UTF8));
                    out.flush();
                    reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8)).readLine();
                    if (null != reply) {
                        JSONObject obj = new JSONObject(reply);
                        bt = obj.optBoolean("bt", false);
                        wifi = obj.optBoolean("wifi", false);
                    }
                } catch (Exception e) {
                    reply = null;
                }
                final String data = reply;
                final boolean btOk = bt;
                final boolean wifiOk = wifi;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mListener) {
                            mListener.onBTDataPrepared(data, btOk, wifiOk);
                        }
                    }
                });
            }
        }, "dongle-bt-send").start();
    }

    private NetworkInfo wifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return null != cm ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
    }

    @Override
    public boolean isWifiConnect() {
        NetworkInfo info = wifiNetwork();
        return null != info && info.isConnected();
    }

    @Override
    public boolean isWifiConnectedOrConnecting() {
        NetworkInfo info = wifiNetwork();
        return null != info && info.isConnectedOrConnecting();
    }

    @Override
    public boolean isWifApOpen() {
        return new wifiOperation(mCtx, (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE)).isWifiApEnabled();
    }

    @Override
    public String getSSID() {
        WifiManager wm = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        return null != wm && null != wm.getConnectionInfo() ? wm.getConnectionInfo().getSSID() : null;
    }

    private void closeSocket() {
        if (null != mSocket) {
            try {
                mSocket.close();
            } catch (Exception ignored) {
                // closing anyway
            }
            mSocket = null;
        }
    }
}
