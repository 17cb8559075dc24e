/*
 * Sends an updated device name as a single JSON string under "dev_name". param_preEncode builds
 * mJStr, which param_length and param_encode read, so it must run before them. param_decode parses
 * the string and fills mDevName.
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
 * Y: JSON string，结构为｛“dev_name”: “N”｝
 */
public class IdcRawPacket_DevInfoUpdate_DevName extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /**********************************************************************************************/

    /**
     * DEV NAME
     */
    public String mDevName;

    /**********************************************************************************************/

    public IdcRawPacket_DevInfoUpdate_DevName() {
        super(11000);
    }

    /**
     * JSON text shared between the encode steps; after decode it keeps the received text.
     */
    private String mJStr;

    @Override public void param_preEncode() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("dev_name", mDevName);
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
            JSONObject jObj = new JSONObject(mJStr);
            // Fails with false only when the key is missing or unreadable. Unlike the DDH
            // parameter packet, no validity check follows, so an empty name is accepted.
            mDevName = jObj.getString("dev_name");
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return false;
        }

        return true;
    }

    @Override public String param_toString() {
        return "dev name: " + mDevName;
    }
}
