/*
 * Mutable static settings shared by the whole video chat part; any code may overwrite them, and
 * readers see whatever was written last.
 */
package com.youku.videochatsdk.utils;

/** App identity of the video chat client; AliRtcApplication fills the key at start. */
public class AliRtcConstants {
    public static String mAppkey = "";
    public static String mAppSecret = "";
    /** 0: phone client (PHONE_ANDROID), other: TV (OTT_TV). */
    public static int SDK_TYPE = 0;
    public static String OTTPID = "";
}
