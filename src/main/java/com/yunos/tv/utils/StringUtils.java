/*
 * Computes the MD5 digest of a string as lowercase hex text, two characters per byte, built in a
 * ShareStringBuilder.
 */
package com.yunos.tv.utils;

import android.text.TextUtils;

import com.yunos.tv.common.common.ShareStringBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    public static String md5(String string) {
        // A null or empty string returns "" rather than a hash.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            int i = 0;
            ShareStringBuilder builder = ShareStringBuilder.getStringBuilder();
            for (byte b : bytes) {
                // Masking turns a signed byte into the range 0 to 255; for example byte -1 becomes
                // 255 and prints "ff".
                i = (b & 0xFF);
                // Values below 16 get a leading 0, so byte 0x0A prints "0a" and the 16-byte digest
                // always gives 32 characters.
                if (i < 0x10) {
                    builder.append(0);
                }
                builder.append(Integer.toHexString(i));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is not available.
        return "";
    }
}
