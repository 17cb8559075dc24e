/*
 * Base of the wire packets: encode sizes a buffer exactly, writes the header and lets the subclass
 * write the body. decode checks the header against this object's id, takes the key and lets the
 * subclass read the body. Subclasses built without an id look it up in IdcPacketFactory, so they
 * must be registered there.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A packet: the 16 byte IdcPacketHeader, then the body that the subclass writes. encode runs
 * param_preEncode, param_length and param_encode in that order; decode reads the header and hands
 * the rest to param_decode.
 */
public abstract class BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    private int mPacketID;
    private int mKey = -130324;

    protected BaseIdcPacket(int packetID) {
        mPacketID = packetID;
    }

    /** For packets rebuilt from a Parcel: the id comes from the factory's table. */
    protected BaseIdcPacket() {
        mPacketID = IdcPacketFactory.getPacketID(getClass());
    }

    public int getPacketID() {
        return mPacketID;
    }

    public int getKey() {
        return mKey;
    }

    public void setKey(int key) {
        mKey = key;
    }

    /** Returns the whole packet; its position is at the end. */
    public ByteBuffer encode() {
        // Runs first so that param_length and param_encode can use values it prepares. A 20 byte
        // body gives len 36, and the buffer is full when param_encode returns.
        param_preEncode();
        int len = IdcPacketHeader.HEADER_LEN + param_length();
        ByteBuffer buf = ByteBuffer.allocate(len);
        IdcPacketHeader.encodeHeader(buf, len, mPacketID, mKey);
        param_encode(buf);
        // The message is built on every call, so toString and param_toString run on each encode.
        AssertEx.logic("param_length and param_encode disagree: " + this, len == buf.position());
        return buf;
    }

    /** buf holds the whole packet from its position on, header included. */
    public boolean decode(ByteBuffer buf) {
        IdcPacketHeader header = new IdcPacketHeader();
        int len = header.decodeHeader(buf);
        // Also catches the -1 that decodeHeader returns for a short or invalid header.
        if (len < IdcPacketHeader.HEADER_LEN) {
            return false;
        }
        if (header.getPacketID() != mPacketID) {
            LogEx.e(tag(), "packet id " + header.getPacketID() + " is not " + mPacketID);
            return false;
        }
        // The key is taken before the body is read, so it is kept even when the body then fails.
        mKey = header.getKey();
        try {
            return param_decode(buf);
        } catch (BufferUnderflowException e) {
            LogEx.e(tag(), "short packet body, id: " + mPacketID);
            return false;
        }
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + ", id: " + mPacketID + ", key: " + mKey + "] "
                + param_toString();
    }

    public abstract void param_preEncode();

    public abstract int param_length();

    public abstract void param_encode(ByteBuffer buf);

    public abstract boolean param_decode(ByteBuffer buf);

    public abstract String param_toString();
}
