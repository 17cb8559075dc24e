package com.yunos.tvhelper.ui.screenshot.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Get current time for file name timestamp.
     *
     * @return current time
     */
    public static String getCurrentTime() {
        // Yields 18 characters: 14 date-time digits, a dot and 3 millisecond digits. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US)
                .format(new Date());
    }
}
