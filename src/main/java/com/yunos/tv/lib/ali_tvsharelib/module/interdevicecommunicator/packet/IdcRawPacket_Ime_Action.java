/*
 * Carries one int action id as a 4-byte body. preEncode has nothing to prepare, encode writes the
 * id, and decode reads it back.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import java.nio.ByteBuffer;

/**
 * 输入法输入完成的回调
 */
public class IdcRawPacket_Ime_Action extends BaseIdcPacket {
    /**
     * SEE: {@link android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)}
     */
    private int mActionId = -1;

    public IdcRawPacket_Ime_Action() {
        super(10900);
    }

    @Override public void param_preEncode() {
    }

    @Override public int param_length() {
        return 4/*4(sizeof(int))*/;
    }

    @Override public void param_encode(ByteBuffer buf) {
        buf.putInt(mActionId);
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        // Reads exactly 4 bytes, so the buffer must hold at least that many. Once the int is read,
        // it returns true.
        mActionId = buf.getInt();
        return true;
    }

    @Override public String param_toString() {
        return "action id: " + mActionId;
    }
}
