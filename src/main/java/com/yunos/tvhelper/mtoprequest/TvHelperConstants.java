/*
 * Holds the map keys used in request parameter maps, plus a six-hour duration.
 */
package com.yunos.tvhelper.mtoprequest;

public class TvHelperConstants {

    public static final long SIX_HOUR_MILLIS = 6 * 60 * 60 * 1000; // six hour mill-seconds

    public static final String MTOP_API_MAP_KEY_STR = "method";
    public static final String MTOP_PARAMS_MAP_KEY_STR = "params";

}
