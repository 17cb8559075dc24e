/*
 * Replacement for the dongle SDK's classic-Bluetooth client (stub of the maker's SDK, called
 * members only): the phone finds the dongle over Bluetooth and hands it the Wi-Fi to join.
 */
package com.ali.ott.dongle.adapter.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface IBTClientManager {

    interface BTClientListener {
        void onBTPairRequest();

        void onBTFinishDiscovery();

        void onBTFoundDivice(BluetoothDevice device);

        /** The dongle's answer to sendBtMessage: whether it got the message and joined the Wi-Fi. */
        void onBTDataPrepared(String data, boolean btConnectSuccess, boolean wifiConnectSuccess);

        void onBTConnectSuccess(boolean connected);
    }

    void create();

    void destroy();

    void setClientConnectListener(BTClientListener listener);

    boolean isBlueToothEnable();

    void startScanDevice();

    void stopScanDevice();

    void selectedDivice(BluetoothDevice device);

    void sendBtMessage(String ssid, String key);

    boolean isWifiConnect();

    boolean isWifiConnectedOrConnecting();

    boolean isWifApOpen();

    String getSSID();
}
