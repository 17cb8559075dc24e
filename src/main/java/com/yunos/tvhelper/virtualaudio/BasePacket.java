/*
 * Defines the wire form every packet shares. encode writes the header from the four fields and the
 * body length, then lets the subclass append its body through the param_ hooks. decodeBody only
 * hands a body to the subclass, because the receiver parses the header itself. encode calls the
 * hooks in the order param_preEncode, param_length, param_encode.
 */
package com.yunos.tvhelper.virtualaudio;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.nio.ByteBuffer;

/**
 * A packet of the virtual microphone link: a 20-byte header (packet id, connection key, compress
 * type, reserved, body length; big-endian ints) followed by the body the subclass writes.
 */
public abstract class BasePacket {
    public static final int HEADER_LENGTH = 20;

    private int mPacketID;
    private int mKey;
    private int mCompressType;
    private int mReserved;

    protected BasePacket() {
    }

    protected BasePacket(int packetID) {
        mPacketID = packetID;
    }

    public int getPacketID() { return mPacketID; }
    public void setPacketID(int packetID) { mPacketID = packetID; }
    public int getKey() { return mKey; }
    public void setKey(int key) { mKey = key; }
    public int getCompressType() { return mCompressType; }
    public void setCompressType(int compressType) { mCompressType = compressType; }
    public int getReserved() { return mReserved; }
    public void setReserved(int reserved) { mReserved = reserved; }

    /** Header and body, ready to send. */
    public final ByteBuffer encode() {
        // Runs first, so a subclass can prepare its body once and param_length and param_encode
        // see the same data.
        param_preEncode();
        int bodyLen = param_length();
        // For example, a 2-byte body gives a 22-byte buffer with 2 in the length field.
        ByteBuffer buf = ByteBuffer.allocate(HEADER_LENGTH + bodyLen);
        buf.putInt(mPacketID).putInt(mKey).putInt(mCompressType).putInt(mReserved).putInt(bodyLen);
        param_encode(buf);
        // Holds only if param_encode wrote exactly param_length bytes.
        AssertEx.logic(0 == buf.remaining());
        // Leaves position 0 and limit at the packet's end, as AsyncConnection.sendPacket expects.
        buf.flip();
        return buf;
    }

    /** Fills the body from buf (positioned at the body, limited to it). */
    public final boolean decodeBody(ByteBuffer buf) {
        return param_decode(buf);
    }

    public abstract void param_preEncode();

    public abstract int param_length();

    public abstract void param_encode(ByteBuffer buf);

    public abstract boolean param_decode(ByteBuffer buf);

    public abstract String param_toString();

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " (id=" + mPacketID + ", key=" + mKey + ") " + param_toString() + "]";
    }
}
