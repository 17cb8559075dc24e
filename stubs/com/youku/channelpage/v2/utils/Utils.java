// Stub: switches of the maker's channel page (not served): the phone-number login of the carrier
// (HW) is off here.
package com.youku.channelpage.v2.utils;

public class Utils {
    public static boolean HW_ENABLED = false;
}
