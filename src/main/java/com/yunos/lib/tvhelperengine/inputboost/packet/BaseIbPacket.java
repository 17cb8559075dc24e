/*
 * Base for packets that begin with a fixed magic number, with subclasses supplying the payload
 * through the param_ hooks. encode calls param_preEncode and sizes a buffer as the payload length
 * plus the fixed header length. It then writes the magic number and lets param_encode fill the
 * rest. decode checks the magic number and hands the remaining bytes to param_decode.
 */
package com.yunos.lib.tvhelperengine.inputboost.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

public abstract class BaseIbPacket {
    public static final int IB_PACKET_HEADER_LENGTH = 16;
    public static final int IB_PACKET_MAGIC_NUMBER  = 130311;
    public static final int IB_PACKET_UNASSIGNED_KEY = -130324;

    BaseIbPacket(int packetID) {
    }
    BaseIbPacket() {
    }

    public final int length() {
        // For example, a payload of 8 bytes gives a total of 24.
        return param_length() + IB_PACKET_HEADER_LENGTH;
    }
    public final ByteBuffer encode() {
        param_preEncode();
        int len = length();
        ByteBuffer buf = ByteBuffer.allocate(len);
        buf.putInt(IB_PACKET_MAGIC_NUMBER);
        param_encode(buf);

        // Only the 4-byte magic number is written here, so param_encode must write exactly
        // length() minus 4 bytes; with param_length 8 that is 20 bytes.
        AssertEx.logic(0 == buf.remaining());
        return buf;
    }
    public final boolean decode(ByteBuffer buf) {
        AssertEx.logic(buf != null);
        // Needs a buffer at position 0 with room for at least a full header; the magic number is
        // read from the first 4 bytes, and param_decode continues at position 4.
        AssertEx.logic(buf.position() == 0);
        AssertEx.logic(buf.capacity() -  buf.position() >= IB_PACKET_HEADER_LENGTH);

        if(buf.getInt() != IB_PACKET_MAGIC_NUMBER) {
            LogEx.e(tag(), "invalid magic number");
            return false;
        }

        boolean bRet = param_decode(buf);
        if(! bRet) {
            LogEx.e(tag(), "decode param failed");
            return false;
        }
        return true;
    }

    public abstract void param_preEncode();
    public abstract int param_length();
    public abstract void param_encode(ByteBuffer buf);
    public abstract boolean param_decode(ByteBuffer buf);
    public abstract String param_toString();

    @Override
    public final String toString() {
        int packetID = 0;
        int key = 0;
        StringBuilder sb = new  StringBuilder();
        sb.append("[");
        sb.append(getClass().getSimpleName());
        sb.append(" (id=");
        sb.append(packetID);
        sb.append(", key=");
        sb.append(key);
        sb.append(") ");
        sb.append(param_toString());
        sb.append("]");
        return sb.toString();
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
