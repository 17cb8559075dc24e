/*
 * Contract for pushing a target Wi-Fi network to a device over Bluetooth LE: save the network, set
 * a callback, start, and later destroy.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller;

public interface IBLEPairController {

    public static interface CallBack {
        public void onConfigSucceed(String deviceId);
        public void onConfigFail(Exception e);
    }

    public void saveTargetNetworkConfiguration(String targetSsid, String targetApSecret, int security, boolean hotelMode);

    public void setCallBack(CallBack callBack);

    public boolean startConfigNetWork();

    public void destroy();
}
