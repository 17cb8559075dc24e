/*
 * Computes the SHA-1 digest of a file's contents and returns it as uppercase hex text; getShaValue
 * streams the file in 32 KB chunks, and byte2hex formats the digest.
 */
package com.yunos.tvhelper.util;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Sha1Util {

    public static String getShaValue(String strFilePath){

        String sharValue= "";
        // A null or empty path returns "" without touching the file system, and an error caught
        // before the digest is formatted also leaves "".
        if(strFilePath != null && strFilePath.length() != 0) {
            byte[] buffer = new byte[32 * 1024];
            try {
                InputStream fis = new FileInputStream(strFilePath);
                MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
                int length = -1;
                // The loop ends when read returns -1 at end of file.
                while ((length = fis.read(buffer)) > 0) {
                    messagedigest.update(buffer, 0, length);
                }
                sharValue = byte2hex(messagedigest.digest());
                if(fis != null) {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                Log.i("Sha1Util","FileNotFoundException");
            } catch (IOException e) {
                Log.i("Sha1Util","IOException");
            } catch (NoSuchAlgorithmException e) {
                Log.i("Sha1Util","NoSuchAlgorithmException");
            } catch (OutOfMemoryError e) {
                Log.i("Sha1Util", "OutOfMemoryError");
            }
            Log.i("Sha1Util", "sharValue:" + sharValue);

        }
        return sharValue;
    }

    private static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            // Single-digit values are zero-padded before the final uppercase pass, so byte 0x0A
            // becomes "0a" and then "0A".
            if (stmp.length() == 1)
            hs = hs + "0" + stmp;
            else
            hs = hs + stmp;
        }
        return hs.toUpperCase(Locale.ENGLISH);
    }
}
