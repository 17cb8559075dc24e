/*
 * Carries command text as the whole body; encoding and decoding both use UTF-8.
 */
package com.yunos.tvhelper.virtualaudio;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/** Packet id 1: a JSON command, as UTF-8 text. */
public class PacketCmd extends BasePacket {
    public static final int ID = 1;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public String mCmdStr;
    /**
     * Filled by param_preEncode, so length and encode use the same bytes. A null command goes out
     * as an empty body, and non-ASCII text takes more bytes than characters.
     */
    private byte[] mEncoded;

    public PacketCmd() {
        super(ID);
    }

    @Override
    public void param_preEncode() {
        mEncoded = (mCmdStr != null ? mCmdStr : "").getBytes(UTF8);
    }

    @Override
    public int param_length() {
        return mEncoded.length;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        buf.put(mEncoded);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        // The whole body becomes the command; an empty body decodes to an empty string, not null.
        byte[] b = new byte[buf.remaining()];
        buf.get(b);
        mCmdStr = new String(b, UTF8);
        return true;
    }

    @Override
    public String param_toString() {
        return mCmdStr;
    }
}
