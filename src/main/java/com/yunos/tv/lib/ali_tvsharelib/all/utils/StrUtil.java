/*
 * Small string helpers: emptiness checks, IPv4 and MAC format checks by precompiled patterns,
 * lower-case hex output, and reads of a whole asset or file into a UTF-8 string. Both reads share
 * readAll for the bytes and closeQuietly for the stream, and report failure by logging and
 * returning null rather than throwing.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * String checks and whole-text reads from assets and files.
 */
public class StrUtil {
    private static final String TAG = "StrUtil";
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Each separator is checked on its own, so colons and dashes may be mixed in one address.
     */
    private static final Pattern MAC = Pattern.compile("^([0-9a-fA-F]{2}[:-]){5}[0-9a-fA-F]{2}$");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Not null and not empty. */
    public static boolean isValidStr(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean isValidCharSequence(CharSequence str) {
        return str != null && str.length() > 0;
    }

    public static boolean isIPv4Address(String str) {
        return isValidStr(str) && IPV4.matcher(str).matches();
    }

    /** Six hex pairs; the all-zero address (an unresolved entry) does not count. */
    public static boolean isValidMacAddress(String str) {
        return isValidStr(str) && MAC.matcher(str).matches()
                && !str.replaceAll("[:-]", "").matches("0+");
    }

    /** Lower-case hex of the bytes, two digits each. */
    public static String hex2String(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking after the shift drops the sign bits of negative bytes: for b = -1, b >> 4 is
            // -1 and the mask gives 15, so the pair is ff.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /** The asset's text as UTF-8, or null when it can't be read. */
    public static String readStringFromAssets(Context ctx, String assetName) {
        AssertEx.logic(ctx != null);
        AssertEx.logic(isValidStr(assetName));
        InputStream in = null;
        try {
            in = ctx.getAssets().open(assetName);
            return readAll(in);
        } catch (IOException e) {
            LogEx.w(TAG, "read asset " + assetName + " failed: " + e.toString());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The file's text as UTF-8, or null when it can't be read. */
    public static String readStringFromFile(Context ctx, String filePath) {
        AssertEx.logic(isValidStr(filePath));
        File file = new File(filePath);
        // A missing, non-regular or unreadable file is an expected case: it is logged at info
        // level and gives null without opening anything.
        if (!file.isFile() || !file.canRead()) {
            LogEx.i(TAG, "no readable file: " + filePath);
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException | SecurityException e) {
            LogEx.w(TAG, "read file " + filePath + " failed: " + e.toString());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Reads until end of stream, holding the whole content in memory; an unsupported charset
        // would surface as an IOException to the callers above.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LogEx.w(TAG, "close failed: " + e.toString());
            }
        }
    }
}
