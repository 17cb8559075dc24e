/*
 * Static stopwatch for play start, measured on the elapsedRealtime clock, which counts through
 * deep sleep.
 */
package com.yunos.tv.player.utils;

import android.os.SystemClock;

/**
 * Timing of a play start: reset marks the start, elapsed gives the time since.
 */
public class PlayTimeUtils {
    private static long sStart;

    public static void reset() {
        sStart = SystemClock.elapsedRealtime();
    }

    public static long elapsed() {
        // Returns 0 until reset has been called once.
        return sStart == 0 ? 0 : SystemClock.elapsedRealtime() - sStart;
    }
}
