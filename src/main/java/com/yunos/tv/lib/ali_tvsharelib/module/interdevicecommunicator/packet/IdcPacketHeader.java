/*
 * Writes and checks the fixed 16 byte packet header. encodeHeader puts the four ints in the
 * buffer's byte order, and decodeHeader reads them back, keeps length, id and key, and rejects a
 * bad magic or length.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

/**
 * 包头： | MAGIC(4 byte) | LEN(4 byte) | ID(4 byte) | KEY(4 byte) |
 * <p>
 * MAGIC: 0x49444331 ("IDC1")
 * <p>
 * LEN: 整个包的长度，含包头
 * <p>
 * ID: 包id
 * <p>
 * KEY: 连接key，未分配时为-130324
 */
public class IdcPacketHeader {
    public static final int HEADER_LEN = 16;
    public static final int MAGIC = 0x49444331;
    /** Largest packet accepted; a screenshot is the biggest body the code sends. */
    public static final int MAX_PACKET_LEN = 32 * 1024 * 1024;

    private String tag() {
        return LogEx.tag(this);
    }

    private int mPacketLen;
    private int mPacketID;
    private int mKey;

    public int getPacketLen() {
        return mPacketLen;
    }

    public int getPacketID() {
        return mPacketID;
    }

    public int getKey() {
        return mKey;
    }

    public static void encodeHeader(ByteBuffer buf, int packetLen, int packetID, int key) {
        buf.putInt(MAGIC);
        buf.putInt(packetLen);
        buf.putInt(packetID);
        buf.putInt(key);
    }

    /**
     * Reads 16 bytes from the position of buf.
     *
     * @return the length of the whole packet, or -1 when the header is invalid
     */
    public int decodeHeader(ByteBuffer buf) {
        if (buf.remaining() < HEADER_LEN) {
            LogEx.e(tag(), "short header: " + buf.remaining());
            return -1;
        }
        // All four ints are read before any check, so after a failed magic or length check the
        // position has still moved 16 bytes and the fields hold the rejected values.
        int magic = buf.getInt();
        mPacketLen = buf.getInt();
        mPacketID = buf.getInt();
        mKey = buf.getInt();
        if (MAGIC != magic) {
            LogEx.e(tag(), "bad magic: 0x" + Integer.toHexString(magic));
            return -1;
        }
        // A length of 16 is accepted and means an empty body; 15 is rejected.
        if (mPacketLen < HEADER_LEN || mPacketLen > MAX_PACKET_LEN) {
            LogEx.e(tag(), "bad packet length: " + mPacketLen);
            return -1;
        }
        return mPacketLen;
    }
}
