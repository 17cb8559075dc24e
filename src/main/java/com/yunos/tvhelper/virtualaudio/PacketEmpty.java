/*
 * A packet that is only a header, with a body length of 0.
 */
package com.yunos.tvhelper.virtualaudio;

import java.nio.ByteBuffer;

/** Packet id 2: no body; asks for (client) or grants (server, in its key) a session. */
public class PacketEmpty extends BasePacket {
    public static final int ID = 2;

    public PacketEmpty() {
        super(ID);
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        return 0;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
    }

    /**
     * Any body bytes are ignored, which is why AsyncConnection uses this class for packets of
     * unknown id.
     */
    @Override
    public boolean param_decode(ByteBuffer buf) {
        return true;
    }

    @Override
    public String param_toString() {
        return "";
    }
}
