/*
 * Static pass-throughs that give the base library NumberUtil's MD5 and HTTP GET helpers unchanged.
 */
package com.yunos.videochat.base.common;

import com.yunos.videochat.number.common.NumberUtil;

/**
 * Helpers of the number server calls of the base library; the number library's NumberUtil does
 * the work.
 */
public class Util {
    public static String md5(String str) {
        return NumberUtil.md5(str);
    }

    public static String executeHttpGet(String url) {
        return NumberUtil.executeHttpGet(url);
    }
}
