/*
 * Stand-in for PopLayer's counter store (maker's SDK, not served): how often each pop-up was
 * shown, kept for the process.
 */
package com.alibaba.poplayer.utils;

import java.util.HashMap;

public class PopLayerSharedPrererence {
    private static final HashMap<String, Integer> sPopCounts = new HashMap<>();

    public static synchronized int getPopCount(String uuid) {
        Integer cnt = sPopCounts.get(uuid);
        return null == cnt ? 0 : cnt;
    }

    public static synchronized void increasePopCount(String uuid) {
        sPopCounts.put(uuid, getPopCount(uuid) + 1);
    }

    public static synchronized void clearPopCounts() {
        sPopCounts.clear();
    }
}
