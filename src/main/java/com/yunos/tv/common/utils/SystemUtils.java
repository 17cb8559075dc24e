/*
 * Fills an ActivityManager.MemoryInfo for the device.
 */
package com.yunos.tv.common.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory state of the device.
 */
public class SystemUtils {

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // A null context or a missing service returns the new MemoryInfo unfilled, with its fields
        // at their zero defaults.
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.getMemoryInfo(info);
            }
        }
        return info;
    }
}
