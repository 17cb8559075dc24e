/*
 * Encodes and decodes a virtual-link fin message whose whole body is one JSON string holding the
 * target module id under "mid". param_preEncode builds mJStr, which param_length and param_encode
 * read, so it must run first.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包分区： | Y(N byte) |
 * <p>
 * 包定义：
 * <p>
 * Y: JSON string，结构为｛“mid”: Y｝
 */
public class IdcPacket_VConnFin extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /**********************************************************************************************/

    /**
     * 链路目标模块id
     */
    public int mModuleID;

    /**********************************************************************************************/

    public IdcPacket_VConnFin() {
        super(20300);
    }

    /**
     * Holds the JSON text from param_preEncode until the length and encode steps run, and holds
     * the received text after decode.
     */
    private String mJStr;

    @Override public void param_preEncode() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("mid", mModuleID);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // programming error
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override public int param_length() {
        return PacketUtil.getStringEncodeSize(mJStr);
    }

    @Override public void param_encode(ByteBuffer buf) {
        PacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        mJStr = PacketUtil.decodeStringFromByteBuffer(buf);

        try {
            // Returns false when the string cannot be parsed or has no integer "mid". No bytes
            // after the string are read.
            JSONObject jObj = new JSONObject(mJStr);
            mModuleID = jObj.getInt("mid");
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return false;
        }

        return true;
    }

    @Override public String param_toString() {
        return "fin to module ID: " + mModuleID;
    }
}
