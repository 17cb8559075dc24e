/*
 * Hands out one HttpDnsService for the process, created on the first call; synchronized so
 * concurrent first calls share the same instance.
 */
package com.yunos.tv.common.utils;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.HttpDnsService;

/**
 * The shared HTTP-DNS client.
 */
public class DnsUtils {
    private static HttpDnsService sService;

    public static synchronized HttpDnsService getService(Context context) {
        if (sService == null) {
            sService = new HttpDnsService();
        }
        return sService;
    }
}
