/*
 * Walks the advertisement's length-prefixed structures and stops at a zero length or a structure
 * that runs past the array. It also converts between byte arrays and lower-case hex strings.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a BLE advertisement (scan record): a list of AD structures | len | type | data |. Only the
 * 16-bit service UUIDs are kept (types 0x02 incomplete and 0x03 complete list), as lower-case hex
 * strings such as "b81d".
 */
public class ScanRecordUtil {

    private static final int AD_UUID16_INCOMPLETE = 0x02;
    private static final int AD_UUID16_COMPLETE = 0x03;

    /**
     * Filled only by parseFromBytes, and returned directly (not copied) by getUuids16S.
     */
    private final List<String> mUuids16S = new ArrayList<>();

    private ScanRecordUtil() {
    }

    public List<String> getUuids16S() {
        return mUuids16S;
    }

    /** Never null; a malformed record yields the UUIDs read before the fault. */
    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        ScanRecordUtil ret = new ScanRecordUtil();
        if (null == scanRecord) {
            return ret;
        }
        int pos = 0;
        while (pos < scanRecord.length) {
            int len = scanRecord[pos] & 0xFF;
            // A structure at pos takes bytes pos..pos+len, so pos+len must be below the array
            // length. A zero length marks the end of the meaningful data.
            if (0 == len || pos + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            if (AD_UUID16_INCOMPLETE == type || AD_UUID16_COMPLETE == type) {
                // Data bytes are pos+2 through pos+len, taken two at a time. An odd trailing byte
                // is skipped.
                for (int i = pos + 2; i + 1 < pos + 1 + len; i += 2) {
                    // Little-endian: for the record 03 03 1d b8, len is 3, type is 3, i is 2, and
                    // the uuid is 0x1d | 0xb8<<8 = 0xb81d, giving "b81d".
                    int uuid = (scanRecord[i] & 0xFF) | ((scanRecord[i + 1] & 0xFF) << 8);
                    ret.mUuids16S.add(String.format(Locale.US, "%04x", uuid));
                }
            }
            // Skips the length byte plus len bytes: in the example above pos becomes 4, which ends
            // the loop.
            pos += len + 1;
        }
        return ret;
    }

    /**
     * Two lower-case digits per byte, so {0x0a, 0xff} becomes "0aff" and an empty array becomes
     * "". A null array gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (null == bytes) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** null for a string of odd length or with a character that is not hex. */
    public static byte[] hexStringToBytes(String hex) {
        if (null == hex || 0 != hex.length() % 2) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; ++i) {
            // Character.digit accepts upper and lower case, so "1F" and "1f" both give 0x1f.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
