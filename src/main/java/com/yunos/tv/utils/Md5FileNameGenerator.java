/*
 * Turns a URI string into a short alphanumeric name. It hashes the string's bytes with MD5, or
 * with SHA-1 if MD5 is unavailable, and writes the digest in base 36.
 */
package com.yunos.tv.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {

	private static final String HASH_ALGORITHM_MD5 = "MD5";
	private static final String HASH_ALGORITHM_SHA_1 = "SHA-1";
	private static final int RADIX = 10 + 26; // 10 数字 + 26 字母

    public static String generate(String imageUri) {
        MessageDigest digest = null;
        try {
        	digest = MessageDigest.getInstance(HASH_ALGORITHM_MD5);
		} catch (NoSuchAlgorithmException e) {
			try {
				digest = MessageDigest.getInstance(HASH_ALGORITHM_SHA_1);
			} catch (NoSuchAlgorithmException e1) {
			}
		}
        if (null == digest) {
			// Reached only when neither algorithm is available.
			return null;
		}
        
        // getBytes uses the platform default charset, and a null imageUri throws
        // NullPointerException here.
        digest.update(imageUri.getBytes());
        byte[] md5 = digest.digest();
        BigInteger bi = new BigInteger(md5);
        // BigInteger reads the digest as a signed number, and abs() keeps the text free of a minus
        // sign before it is written with digits 0-9 and letters a-z.
        String md5String = bi.abs().toString(RADIX);
        // An odd-length result gets one leading "0", so the length is always even; for example a
        // 25-character string becomes 26 characters.
        if (md5String.length() % 2 != 0)
        	md5String = "0" + md5String;
        return md5String;
    }
}
