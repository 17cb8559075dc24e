/*
 * Reads total RAM once from the first line of /proc/meminfo and caches it for the life of the
 * process.
 */
package com.yunos.tv.common.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device memory facts.
 */
public class MobileInfo {
    /**
     * -1 means not yet read; 0 means the read failed and is not retried.
     */
    private static long sTotalMemory = -1;

    /** Total RAM in bytes (from /proc/meminfo), 0 when unknown. */
    public static synchronized long getTotalMemory() {
        if (sTotalMemory < 0) {
            // Set before reading, so a failure leaves 0, which the < 0 check never retries.
            sTotalMemory = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String line = reader.readLine();
                if (line != null && line.startsWith("MemTotal:")) {
                    // Keeps only the digits; for example, "MemTotal:  2048000 kB" gives 2048000,
                    // and times 1024 that is 2097152000 bytes.
                    String kb = line.replaceAll("[^0-9]", "");
                    sTotalMemory = Long.parseLong(kb) * 1024L;
                }
            } catch (IOException | NumberFormatException e) {
                sTotalMemory = 0;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return sTotalMemory;
    }
}
