/*
 * Reads device facts through the device adapter without ever throwing to the caller.
 */
package com.youku.ai.sdk.common.tools;

import com.youku.ai.adapter.AdapterDevice;

/**
 * Device facts of the SDK, read through the device adapter; "" when it cannot tell.
 */
public class DeviceTools {

    public static String getDeviceId() {
        // Catching Throwable also covers errors such as NoClassDefFoundError, so every failure
        // becomes "". A null from the adapter is not caught, though, and passes through unchanged.
        try {
            return AdapterDevice.getDeviceId();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSystemInfo() {
        try {
            return AdapterDevice.getSystemInfo();
        } catch (Throwable e) {
            return "";
        }
    }
}
