/*
 * Stand-in for the Phenix image loader's scheme helper (maker's SDK, not served): a resource id
 * as a url the loader reads back.
 */
package com.taobao.phenix.request;

public class SchemeInfo {
    public static final String RES_SCHEME = "res://";

    public static String wrapRes(int resId) {
        return RES_SCHEME + resId;
    }

    /**
     * The resource id of a wrapRes url, or 0 for any other url.
     */
    public static int parseRes(String url) {
        if (null == url || !url.startsWith(RES_SCHEME)) {
            return 0;
        }
        try {
            return Integer.parseInt(url.substring(RES_SCHEME.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
