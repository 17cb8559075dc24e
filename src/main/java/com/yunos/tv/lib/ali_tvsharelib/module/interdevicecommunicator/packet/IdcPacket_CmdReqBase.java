/*
 * Command request packet: subclasses supply JSON parameters and optional binary data through the
 * cmd_ hooks, and the final param_ methods frame them behind the request id. param_preEncode
 * builds the JSON text and data once and caches them, so param_length and param_encode, which read
 * the cache, must follow it.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令请求。包分区： | REQID(4 byte) | Y(N byte) | DATA(M byte) |
 * <p>
 * Y: JSON string，各命令的参数
 * <p>
 * DATA: 各命令的二进制数据，可为空(长度-1)
 */
public abstract class IdcPacket_CmdReqBase extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /** 0 until the request is sent */
    public int mCmdReqID;

    protected IdcPacket_CmdReqBase(int packetID) {
        super(packetID);
    }

    private String mJStr;
    private byte[] mData;

    @Override public final void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            cmd_toJson(jObj);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // programming error
            throw new RuntimeException(ex);
        }
        mJStr = jObj.toString();
        mData = cmd_data();
    }

    @Override public final int param_length() {
        // Four bytes for the request id, then the sizes PacketUtil reports for the cached string
        // and data.
        return 4 + PacketUtil.getStringEncodeSize(mJStr) + PacketUtil.getByteArrEncodeSize(mData);
    }

    @Override public final void param_encode(ByteBuffer buf) {
        buf.putInt(mCmdReqID);
        PacketUtil.encodeStringToByteBuffer(mJStr, buf);
        PacketUtil.encodeByteArrToByteBuffer(mData, buf);
    }

    @Override public final boolean param_decode(ByteBuffer buf) {
        mCmdReqID = buf.getInt();
        mJStr = PacketUtil.decodeStringFromByteBuffer(buf);
        // A null string fails the decode; a null data part is allowed.
        if (null == mJStr) {
            return false;
        }
        mData = PacketUtil.decodeByteArrFromByteBuffer(buf);
        try {
            // The JSON hook runs before cmd_setData, and a JSON error here gives false, while the
            // same error on encode is thrown.
            cmd_fromJson(new JSONObject(mJStr));
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return false;
        }
        cmd_setData(mData);
        return true;
    }

    @Override public final String param_toString() {
        // Data is shown by length only.
        return "req id: " + mCmdReqID + ", " + mJStr + (null != mData ? ", data len: " + mData.length : "");
    }

    protected abstract void cmd_toJson(JSONObject jObj) throws JSONException;

    protected abstract void cmd_fromJson(JSONObject jObj) throws JSONException;

    /** Binary part of the command; none by default. */
    protected byte[] cmd_data() {
        return null;
    }

    protected void cmd_setData(byte[] data) {
    }
}
