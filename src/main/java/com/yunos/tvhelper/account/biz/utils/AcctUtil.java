package com.yunos.tvhelper.account.biz.utils;

import java.util.Date;

public class AcctUtil {

    /**
     * Convert UTC second to the string form of Date.toString()
     */
    public static String formatSecond(long utcSecond) {
        // Seconds are scaled to milliseconds first, so 1 becomes 1000 ms.
        return new Date(utcSecond * 1000).toString();
    }
}
