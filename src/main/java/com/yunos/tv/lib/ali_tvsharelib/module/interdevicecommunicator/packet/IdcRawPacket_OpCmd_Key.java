/*
 * Packet 10300 for a remote-control key. The key operation travels as its enum ordinal, followed
 * by the key code.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import java.nio.ByteBuffer;

/**
 * 遥控按键。包分区： | OP(4 byte) | KEYCODE(4 byte) |，OP为KeyCmdOp的序号
 */
public class IdcRawPacket_OpCmd_Key extends BaseIdcPacket {
    public enum KeyCmdOp {
        keyDown, keyUp, keyClick
    }

    public KeyCmdOp op = KeyCmdOp.keyClick;

    /** android.view.KeyEvent key code */
    public int keyCode;

    public IdcRawPacket_OpCmd_Key() {
        super(10300);
    }

    @Override public void param_preEncode() {
    }

    @Override public int param_length() {
        return 8;
    }

    @Override public void param_encode(ByteBuffer buf) {
        // The ordinal goes on the wire, so reordering or inserting constants in KeyCmdOp changes
        // what both ends mean by each number.
        buf.putInt(op.ordinal());
        buf.putInt(keyCode);
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        int opIdx = buf.getInt();
        // An out-of-range index is rejected before indexing values(). keyCode is then left unread
        // and unchanged.
        if (opIdx < 0 || opIdx >= KeyCmdOp.values().length) {
            return false;
        }
        op = KeyCmdOp.values()[opIdx];
        keyCode = buf.getInt();
        return true;
    }

    @Override public String param_toString() {
        return "op: " + op + ", key code: " + keyCode;
    }
}
