/*
 * Has an empty body: length is 0, encode writes nothing, and decode reads nothing and returns
 * true.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import java.nio.ByteBuffer;

/**
 * 结束输入，释放输入法
 */
public class IdcRawPacket_Ime_FinishInput extends BaseIdcPacket {
    public IdcRawPacket_Ime_FinishInput() {
        super(10700);
    }

    @Override public void param_preEncode() {
    }

    @Override public int param_length() {
        return 0;
    }

    @Override public void param_encode(ByteBuffer buf) {
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        return true;
    }

    @Override public String param_toString() {
        // There are no fields to describe, so null is returned instead of a string.
        return null;
    }
}
