/*
 * Measures whole minutes elapsed from a start time, which defaults to the moment the object is
 * created.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

public class TimeUtil {
    /** Time passed since a start point on the wall clock. */
    public static class ElapsedTime {
        private long mStart = System.currentTimeMillis();

        /** Counts from the given time in milliseconds since the epoch. */
        public void start(long startMillis) {
            mStart = startMillis;
        }

        public long elapsedMinutes() {
            // Integer division truncates, so 119999 ms gives 1. A start in the future, or the wall
            // clock being set back, gives a negative count.
            return (System.currentTimeMillis() - mStart) / 60000;
        }
    }
}
