/*
 * Static codecs shared by the packet classes. The size methods give the exact bytes the encode
 * methods will write, so a buffer allocated from them fits. The decode methods read back the same
 * layout and return null instead of throwing on a bad length.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Field codecs of the packet bodies. A string or byte array is an int length followed by its
 * bytes (strings as UTF-8); length -1 stands for null.
 */
public class PacketUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static int getStringEncodeSize(String str) {
        // The size counts UTF-8 bytes, not characters. "é" is 2 bytes, so its size is 4 + 2 = 6.
        return 4 + (null == str ? 0 : str.getBytes(UTF8).length);
    }

    public static void encodeStringToByteBuffer(String str, ByteBuffer buf) {
        // A null string becomes a null array, and so the -1 marker.
        encodeByteArrToByteBuffer(null == str ? null : str.getBytes(UTF8), buf);
    }

    public static String decodeStringFromByteBuffer(ByteBuffer buf) {
        byte[] bytes = decodeByteArrFromByteBuffer(buf);
        return null == bytes ? null : new String(bytes, UTF8);
    }

    public static int getByteArrEncodeSize(byte[] arr) {
        return 4 + (null == arr ? 0 : arr.length);
    }

    public static void encodeByteArrToByteBuffer(byte[] arr, ByteBuffer buf) {
        if (null == arr) {
            buf.putInt(-1);
        } else {
            buf.putInt(arr.length);
            buf.put(arr);
        }
    }

    /** Returns null for a null array or a length the buffer cannot hold. */
    public static byte[] decodeByteArrFromByteBuffer(ByteBuffer buf) {
        int len = buf.getInt();
        // -1 and any other negative length decode as null. A length longer than the bytes left
        // also gives null, and the position then stays just after the length int.
        if (len < 0 || len > buf.remaining()) {
            return null;
        }
        // A length of 0 gives an empty array, so "" comes back as "" and stays distinct from null.
        byte[] arr = new byte[len];
        buf.get(arr);
        return arr;
    }
}
