/*
 * Computes a lowercase hex SHA-1 fingerprint of an installed package's first signing certificate.
 * Package info comes from PackageUtil with GET_SIGNATURES. The first signature's bytes are parsed
 * as an X.509 certificate, its DER encoding is hashed, and the digest is written as hex. A null
 * PackageInfo, or any exception while parsing and hashing, yields null.
 */
package com.yunos.tv.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yunos.tv.utils.PackageUtil;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignUtils {
    /**
     * 获取当前程序的签名
     */
    public static String getMd5Fingerprint(Context context) {
        // Uses the calling app's own package name, so the result fingerprints this app's own
        // signature.
        return getMd5FingerprintFromPackage(context, context.getPackageName());
    }

    /**
     * 获取指定程序包名的签名
     */
    public static String getMd5FingerprintFromPackage(Context context, String packageName) {
        byte[] sigData = getSignatureFromPackage(context, packageName);
        if (sigData != null) {
            return getMd5FingerprintFromSign(sigData);
        }
        return null;
    }

    private static String getMd5FingerprintFromSign(byte[] sign) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Parses the raw signature bytes as a certificate; malformed bytes throw, and the
            // catch below turns that into a null result.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sign));
            String pubKey = getThumbPrint(cert);
            return pubKey;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getSignatureFromPackage(Context context, String packageName) {
        PackageInfo pita = PackageUtil.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (pita != null) {
            // Only the first signature is used, so a package signed with several certificates
            // reports just that one.
            byte[] sigData = pita.signatures[0].toByteArray();
            return sigData;
        }
        return null;
    }

    private static String getThumbPrint(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
        // The digest is SHA-1, so 20 bytes come out and bytesToHex turns them into 40 hex
        // characters, the same length as the keys in the sign maps.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] der = cert.getEncoded();
        digest.update(der);
        byte[] digests = digest.digest();
        String fingerPrint = bytesToHex(digests);
        return fingerPrint;
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e',
                'f'};
        // Capacity is two characters per byte, so the buffer never needs to grow.
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // 将字节数组中每个字节拆解成2位16进制整数
            sb.append(hexArray[(bytes[i] & 0xf0) >> 4]);
            sb.append(hexArray[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
