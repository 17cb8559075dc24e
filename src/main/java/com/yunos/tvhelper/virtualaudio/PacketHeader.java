/*
 * Decodes the fixed 20-byte header that starts each incoming packet: five big-endian-by-default
 * ByteBuffer ints filling packet id, key, compress type, a reserved field and the payload length.
 * Each param_ override raises a logic assertion, so this type is only read through decodeHeader
 * and not handled as an ordinary packet body.
 */
package com.yunos.tvhelper.virtualaudio;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

public final class PacketHeader extends BasePacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public int decodeHeader(ByteBuffer buf) {
        AssertEx.logic(null != buf);
        // The buffer must be freshly positioned at zero, so the header is read from the very start
        // of the packet.
        AssertEx.logic(0 == buf.position());
        // header: packet id, key, compress type, reserved, length (5 ints)
        AssertEx.logic(buf.capacity() - buf.position() >= 20);

        this.setPacketID(buf.getInt());
        this.setKey(buf.getInt());
        this.setCompressType(buf.getInt());
        this.setReserved(buf.getInt());
        // The payload length is returned rather than stored, so the caller decides how many
        // further bytes to read.
        final int len = buf.getInt();
        // A negative length is rejected with -1, which callers can tell apart from a valid empty
        // payload of 0.
        if (len < 0) {
            LogEx.e(tag(), "invalid packet length: " + len);
            return -1;
        }
        return len;
    }

    @Override
    public void param_preEncode() {
        AssertEx.logic(false);
    }

    @Override
    public int param_length() {
        AssertEx.logic(false);
        return 0;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        AssertEx.logic(false);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        AssertEx.logic(false);
        return false;
    }

    @Override
    public String param_toString() {
        AssertEx.logic(false);
        return null;
    }

}
