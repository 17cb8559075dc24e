/*
 * Formats epoch milliseconds as a readable local date and time.
 */
package com.yunos.tv.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtils {

    /** "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String getDateFormat(long millis) {
        // A new formatter per call means no SimpleDateFormat is shared, since that class is not
        // thread-safe; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
