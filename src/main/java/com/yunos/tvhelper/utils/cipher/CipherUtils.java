/*
 * Hashing and decryption helpers. convertHashToString turns digest bytes into hex, and MD5.md5
 * hashes a string's UTF-8 bytes through it. RSA.decrypt decodes a base64 public key and base64
 * cipher text and decrypts the text with the key. Bad input to RSA.decrypt, including null and
 * malformed base64, is reported as a GeneralSecurityException.
 */
package com.yunos.tvhelper.utils.cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CipherUtils {

    /**
     * Lower-case hex of the bytes, two digits each.
     */
    public static String convertHashToString(byte[] hash) {
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // The high nibble is masked after the shift because b is signed: byte 0xAB shifts to
            // -6, and the mask turns that into 10, written 'a', so 0xAB yields "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static class MD5 {
        /**
         * Lower-case hex MD5 of the UTF-8 bytes of str.
         */
        public static String md5(String str) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                return convertHashToString(md.digest(str.getBytes(StandardCharsets.UTF_8)));
            } catch (NoSuchAlgorithmException e) {
                // MD5 is a required algorithm on every Java platform, so this path is not
                // expected; the exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    public static class RSA {
        /**
         * Decrypts the base64 cipher text with the base64 X.509 public key (RSA/PKCS#1); a missing
         * key fails like a wrong one.
         */
        public static String decrypt(String cipherText, String publicKey) throws GeneralSecurityException {
            // Null input is thrown as InvalidKeyException, so callers that catch
            // GeneralSecurityException handle it along with the other failures.
            if (null == publicKey || null == cipherText) {
                throw new InvalidKeyException("no key or no data");
            }
            byte[] keyBytes;
            byte[] data;
            try {
                keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
                data = Base64.decode(cipherText, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                throw new InvalidKeyException("bad base64", e);
            }
            // A key that isn't valid X.509 data fails here with InvalidKeySpecException, which is
            // also a GeneralSecurityException.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        }
    }
}
