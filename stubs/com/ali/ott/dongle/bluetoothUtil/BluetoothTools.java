/*
 * Replacement for the dongle SDK's Bluetooth helper (stub of the maker's SDK, called members only).
 */
package com.ali.ott.dongle.bluetoothUtil;

import android.bluetooth.BluetoothAdapter;

public class BluetoothTools {
    /** Whether the phone has Bluetooth and it is on. */
    public static boolean isEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return null != adapter && adapter.isEnabled();
    }
}
