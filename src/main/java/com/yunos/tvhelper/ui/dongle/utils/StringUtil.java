/*
 * Static string helpers used when sending a Wi-Fi network name to the dongle: clean the name and
 * pick its byte encoding.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import java.nio.charset.Charset;

/**
 * Text helpers of the dongle pairing.
 */
public class StringUtil {

    private static final int MAX_SSID_BYTES = 32;

    /**
     * The Wi-Fi name shown for a hotel-mode network: the SSID without the quotes Android puts
     * around it, cut to the 32 bytes an SSID can hold.
     */
    public static String getHotelModeWifiName(String ssid) {
        if (null == ssid) {
            return "";
        }
        String name = ssid.trim();
        // Strips only a matching pair of surrounding quotes; a lone quote at either end stays.
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        Charset utf8 = Charset.forName("UTF-8");
        // Trims one char at a time until the UTF-8 length is at most 32. A 40-letter ASCII name
        // becomes its first 32 letters; 11 three-byte characters (33 bytes) lose one, leaving 30
        // bytes.
        while (name.getBytes(utf8).length > MAX_SSID_BYTES) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * How the dongle must read the SSID's bytes: "ASCII" when every character is plain ASCII,
     * else "UTF-8".
     */
    public static String getEncoding(String str) {
        // Both null and the empty string give "ASCII", since neither has a character above 0x7F.
        if (null == str) {
            return "ASCII";
        }
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) > 0x7F) {
                return "UTF-8";
            }
        }
        return "ASCII";
    }
}
