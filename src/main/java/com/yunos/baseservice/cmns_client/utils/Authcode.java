/*
 * One helper that turns text into its MD5 digest written as hex.
 */
package com.yunos.baseservice.cmns_client.utils;

import java.security.MessageDigest;

/**
 * Digest helpers of the push client.
 */
public class Authcode {

    /** Lower-case hex MD5 of the UTF-8 text; "" for null. */
    public static String MD52(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xff keeps each byte unsigned, so -1 prints as "ff"; every byte gives
                // exactly two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
