/*
 * Times steps in two ways. getConsumeTime measures from a start time the caller keeps, while end
 * chains back-to-back intervals through one shared timestamp.
 */
package com.youku.videochatsdk.utils;

/**
 * Logs how long a step of the call flow took, from a start time the caller took with
 * System.currentTimeMillis().
 */
public class ConsumeTime {
    private static final String TAG = "ConsumeTime";
    /**
     * Set when the class loads, so the first end() measures from the first use of this class, not
     * from any call step.
     */
    private static long sLastEnd = System.currentTimeMillis();

    /** Logs and returns the milliseconds since startTime. */
    public static long getConsumeTime(String step, long startTime) {
        long cost = System.currentTimeMillis() - startTime;
        VCLog.d(TAG, step + " consume time: " + cost + "ms");
        return cost;
    }

    /** Logs the milliseconds since the previous end() and starts a new interval. */
    public static long end(String tag, String step) {
        long now = System.currentTimeMillis();
        long cost = now - sLastEnd;
        sLastEnd = now;
        VCLog.d(tag, step + " consume time: " + cost + "ms");
        return cost;
    }
}
