/*
 * Static checks of the phone's Bluetooth: whether BLE is available at all, and whether the adapter
 * is currently switched on.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The phone's Bluetooth as the dongle pairing needs it.
 */
public class BtUtils {

    /** Whether the phone can talk Bluetooth LE (the dongle pairs over BLE). */
    public static boolean isSupportBLE(Context ctx) {
        return null != ctx && null != BluetoothAdapter.getDefaultAdapter()
                && ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Returns false on a device with no Bluetooth adapter, where getDefaultAdapter returns null.
     */
    public static boolean isBtOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return null != adapter && adapter.isEnabled();
    }
}
