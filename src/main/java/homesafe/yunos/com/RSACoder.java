/*
 * Static helpers. initKey returns a key pair in a map under two fixed names, and getPublicKey and
 * getPrivateKey export those keys as Base64 text. Every other public method takes such text and
 * rebuilds the key through KeyFactory before signing, verifying or running the cipher. All four
 * encrypt and decrypt methods share doFinal, which splits the input into blocks, so data longer
 * than one RSA block can be processed. Data encrypted with one key of a pair is decrypted with the
 * other.
 */
package homesafe.yunos.com;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA of the home monitor: 2048-bit key pairs, keys as Base64 (X.509 public, PKCS#8 private),
 * SHA256withRSA signatures as Base64, PKCS#1 encryption in blocks of the size of the key used, so
 * keys of other sizes, stored or a peer's, still work.
 */
public class RSACoder {
    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";
    /**
     * Used only by initKey; the other methods take the size from the key they are given.
     */
    private static final int KEY_SIZE = 2048;

    private static String encode(byte[] data) {
        // NO_WRAP yields a single line without line breaks; decode reads it back with DEFAULT,
        // which also accepts wrapped text.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        gen.initialize(KEY_SIZE);
        KeyPair pair = gen.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY, (RSAPublicKey) pair.getPublic());
        keyMap.put(PRIVATE_KEY, (RSAPrivateKey) pair.getPrivate());
        return keyMap;
    }

    public static String getPublicKey(Map<String, Object> keyMap) {
        // An RSA public key encodes as X.509 and a private key as PKCS#8, the forms publicKey and
        // privateKey parse.
        return encode(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
    }

    public static String getPrivateKey(Map<String, Object> keyMap) {
        return encode(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
    }

    private static PublicKey publicKey(String key) throws Exception {
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decode(key)));
    }

    private static PrivateKey privateKey(String key) throws Exception {
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(decode(key)));
    }

    public static String sign(byte[] data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privateKey(privateKey));
        signature.update(data);
        return encode(signature.sign());
    }

    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey(publicKey));
        signature.update(data);
        return signature.verify(decode(sign));
    }

    /**
     * Runs the cipher over data in blocks of the key's size: the modulus bytes when decrypting, 11
     * fewer (the PKCS#1 padding) when encrypting.
     */
    private static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, key);
        // Rounds the modulus up to whole bytes. For a 2048-bit key, (2048 + 7) / 8 = 256, so
        // encryption uses blocks of 245 bytes. 500 input bytes make blocks of 245, 245 and 10,
        // which give three 256-byte outputs, 768 bytes in all. Decryption splits those 768 bytes
        // back into three 256-byte blocks.
        int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8
                - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and returns an empty array without calling the cipher.
        for (int offset = 0; offset < data.length; offset += block) {
            // Cipher.doFinal resets the cipher to its initialized state, so the same instance
            // serves every block.
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, publicKey(key), data);
    }

    /**
     * Pairs with decryptByPublicKey.
     */
    public static byte[] encryptByPrivateKey(byte[] data, String key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, privateKey(key), data);
    }

    public static byte[] decryptByPrivateKey(byte[] data, String key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, privateKey(key), data);
    }

    public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, publicKey(key), data);
    }
}
