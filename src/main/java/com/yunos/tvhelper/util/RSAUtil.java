/*
 * RSA helpers that turn Base64 key text into key objects and encrypt or decrypt strings with
 * RSA/ECB/PKCS1Padding, plus an MD5 hex digest. encrypt uses formatPrivateKey (PKCS#8) and decrypt
 * uses formatPublicKey (X.509), so text encrypted with a private key is decrypted with the
 * matching public key. Ciphertext travels as Base64 text.
 */
package com.yunos.tvhelper.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    private static final String TAG = "RSAUtil";

    private static String ENCRYPT_ALGORITHM = "RSA/ECB/PKCS1Padding";

    private static String ENCRYPT_ALGORITHM_FACTORY = "RSA";

    /**
     * 对string加密
     * 
     * @param source 需要加密的string
     * @param privateKey private key
     * @return Base64编码的密文String
     */
    public static String encrypt(String source, String privateKey) {
        String result = null;

        try {
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, formatPrivateKey(privateKey));

            // getBytes uses the platform default charset, as does new String in decrypt, so both
            // ends depend on matching defaults.
            byte[] b = source.getBytes();
            byte[] b1 = cipher.doFinal(b);

            result = Base64.encodeToString(b1, Base64.DEFAULT);

        } catch (Exception e) {
        }

        // result stays null if key parsing, cipher setup or encryption threw, because the
        // exception is caught above.
        return result;
    }

    /**
     * 对string解密
     * 
     * @param cryptograph 密文 string
     * @param publicKey public key
     * @return String
     */
    public static String decrypt(String cryptograph, String publicKey) throws Exception {
        // Unlike encrypt, errors here are thrown to the caller, including bad Base64 or a key that
        // does not match the ciphertext.
        Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, formatPublicKey(publicKey));

        byte[] b1 = Base64.decode(cryptograph, Base64.DEFAULT);

        byte[] b = cipher.doFinal(b1);

        return new String(b);
    }

    /**
     * 从公钥Key(base64编码)获取公钥
     * 
     * @param pubKey String
     * @return Key
     */
    public static Key formatPublicKey(String pubKey) throws Exception {

        byte[] keyBytes = Base64.decode(pubKey, Base64.DEFAULT);

        EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance(ENCRYPT_ALGORITHM_FACTORY).generatePublic(keySpec);
    }

    /**
     * 从私钥Key(base64编码)获取私钥
     * 
     * @param priKey String
     * @return Key
     */
    public static Key formatPrivateKey(String priKey) throws Exception {

        byte[] keyBytes = Base64.decode(priKey, Base64.DEFAULT);

        EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance(ENCRYPT_ALGORITHM_FACTORY).generatePrivate(privateKeySpec);
    }

    public static String md5(String string) {
        byte[] hash = null;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        }

        // hash is null only when one of the two exceptions above was caught.
        if (hash == null)
        return null;

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // Bytes below 0x10 get a leading zero, so every byte becomes two lowercase hex digits:
            // byte 5 gives "05", byte -1 masks to 255 and gives "ff", and the 16-byte digest
            // yields 32 characters.
            if ((b & 0xFF) < 0x10)
            hex.append("0");

            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }
}
