/*
 * Computes MD5 digests of strings as hex text, treating a null input like an empty string.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtils {
    public static class MD5 {
        /** Lower-case hex MD5 of the UTF-8 bytes of str. */
        public static String md5(String str) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                return StrUtil.hex2String(md.digest((str != null ? str : "").getBytes("UTF-8")));
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                // Both checked exceptions are rewrapped as unchecked, since every Java platform
                // must support MD5 and UTF-8.
                throw new IllegalStateException(e);
            }
        }
    }
}
