/*
 * Lets callers read the device's performance level as an int.
 */
package com.yunos.tv.common.internal;

/**
 * Reads the device's performance level (the app tunes effects by it; 2 is the middle level).
 */
public interface DeviceInfoReader {
    int getDevicePerformance();
}
