/*
 * Heartbeat packet 10200 whose body is just the sequence number, written and read as one
 * big-endian int.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import java.nio.ByteBuffer;

/**
 * 包分区： | SEQ(4 byte) |
 * <p>
 * 客户端发出，服务端原样返回SEQ。
 */
public class IdcPacket_HeartBeat extends BaseIdcPacket {
    public int mSeq;

    public IdcPacket_HeartBeat() {
        super(10200);
    }

    @Override public void param_preEncode() {
    }

    @Override public int param_length() {
        // This fixed 4 must match the single putInt in param_encode, so the two have to change
        // together.
        return 4;
    }

    @Override public void param_encode(ByteBuffer buf) {
        buf.putInt(mSeq);
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        mSeq = buf.getInt();
        return true;
    }

    @Override public String param_toString() {
        return "seq: " + mSeq;
    }
}
