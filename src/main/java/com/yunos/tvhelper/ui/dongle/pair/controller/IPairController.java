/*
 * Contract for a pairing flow that scans for devices, tracks the phone's Wi-Fi state and pairs a
 * chosen device with a saved target network. Progress and results are reported through Callback,
 * using the immutable Device and State values.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller;

import java.util.List;

public interface IPairController {

    public static interface Callback {

        void onDeviceFound(List<Device> devices);

        /**
         * Notify pair result to the Callback.
         */
        void onPairResult(String uid, boolean success, boolean isLastDevice);

        /**
         * Receives connecting, connected or disconnected snapshots; only a connected state carries
         * a real SSID and security value.
         */
        void onWifiStateChange(State state);
    }


    /**
     * Two devices are equal only when both the id and the attachment match, and two null
     * attachments count as equal; deviceId must be non-null, since equals and hashCode dereference
     * it.
     */
    public static class Device {
        public final String deviceId;
        public final Object attachment;

        public Device(String deviceId) {
            this.deviceId = deviceId;
            this.attachment = null;
        }

        public Device(String deviceId, Object attachment) {
            this.deviceId = deviceId;
            this.attachment = attachment;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Device device = (Device) o;

            return deviceId.equals(device.deviceId) && !(attachment != null ? !attachment.equals(device.attachment) : device.attachment != null);

        }

        @Override
        public int hashCode() {
            int result = deviceId.hashCode();
            // Folds in the attachment the same way equals compares it, so equal devices always
            // hash alike.
            result = 31 * result + (attachment != null ? attachment.hashCode() : 0);
            return result;
        }
    }

    public static class State {
        public static final int CONNECTING = 0;
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;

        public final int state;
        public final String ssid;
        public final int security;  // -1: unknown.

        /**
         * Private so instances come only from the three factories below; non-connected states
         * always get an empty SSID and -1 security.
         */
        private State(int state, String ssid, int security) {
            this.state = state;
            this.ssid = ssid;
            this.security = security;
        }


        @Override
        public String toString() {
            return "State{" +
                    "state=" + state +
                    ", ssid='" + ssid + '\'' +
                    '}';
        }

        public static State connecting() {
            return new State(CONNECTING, "", -1);
        }

        public static State connected(String ssid, int security) {
            return new State(CONNECTED, ssid, security);
        }

        public static State disconnected() {
            return new State(DISCONNECTED, "", -1);
        }
    }



    public void setCallback(Callback callback);
    public void start();
    public void dispose();
    public void selectTargetDevice(Device device);
    public void startScanDevice();
    public void stopScanDevice();
    public State getWiFiState();
    public void saveTargetNetworkConfiguration(String targetSsid, String targetApSecret, int security, boolean hotelMode);
    public boolean startPair();
    public boolean isBlueToothEnable();
}
