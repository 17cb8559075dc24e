/*
 * Carries raw audio bytes as the whole body, with no length or format fields of its own. The
 * receiver gets a new array holding every body byte.
 */
package com.yunos.tvhelper.virtualaudio;

import java.nio.ByteBuffer;

/** Packet id 3: recorded audio, 16 kHz mono 16-bit PCM. */
public class PacketAudio extends BasePacket {
    public static final int ID = 3;

    public byte[] mAudioData;

    public PacketAudio() {
        super(ID);
    }

    @Override
    public void param_preEncode() {
        // A null buffer is sent as a header-only packet with length 0.
        if (mAudioData == null) {
            mAudioData = new byte[0];
        }
    }

    @Override
    public int param_length() {
        return mAudioData.length;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        buf.put(mAudioData);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        mAudioData = new byte[buf.remaining()];
        buf.get(mAudioData);
        return true;
    }

    @Override
    public String param_toString() {
        return "audio bytes: " + (mAudioData != null ? mAudioData.length : 0);
    }
}
