/*
 * Packet 10800 that sends the whole input text and the cursor position whenever the text changes,
 * with the cursor written first and read first.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import java.nio.ByteBuffer;

/**
 * 输入内容变化。包分区： | CURSOR(4 byte) | TEXT(N byte) |，TEXT为输入框的全部文字
 */
public class IdcRawPacket_Ime_TextChange extends BaseIdcPacket {
    public String mText;

    public int mCursorPos;

    public IdcRawPacket_Ime_TextChange() {
        super(10800);
    }

    @Override public void param_preEncode() {
    }

    @Override public int param_length() {
        // 4 bytes for the cursor plus the string size, which includes its own 4-byte length. For
        // example "abc" gives 4 + 4 + 3 = 11.
        return 4 + PacketUtil.getStringEncodeSize(mText);
    }

    @Override public void param_encode(ByteBuffer buf) {
        buf.putInt(mCursorPos);
        PacketUtil.encodeStringToByteBuffer(mText, buf);
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        mCursorPos = buf.getInt();
        mText = PacketUtil.decodeStringFromByteBuffer(buf);
        return true;
    }

    @Override public String param_toString() {
        return "text: " + mText + ", cursor: " + mCursorPos;
    }
}
