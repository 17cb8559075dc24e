/*
 * Replacement for the dongle SDK's wake-lock helper (stub of the maker's SDK, called members
 * only): keeps the CPU awake while pairing runs.
 */
package com.ali.ott.dongle.utils;

import android.content.Context;
import android.os.PowerManager;

public class SceenLockUtils {
    public static PowerManager.WakeLock addWakeLock(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        if (null == pm) {
            return null;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dongle:pair");
        lock.acquire(10 * 60 * 1000L);
        return lock;
    }

    public static void releaseWakelock(PowerManager.WakeLock lock) {
        if (null != lock && lock.isHeld()) {
            lock.release();
        }
    }
}
