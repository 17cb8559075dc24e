/*
 * Sends one named DDH parameter: a JSON string holding its key under "ddhparamkey", followed by
 * the parameter bytes encoded as one byte array. param_preEncode stores the JSON in mJStr for
 * param_length and param_encode, so it runs first. param_decode reads both parts in the same order
 * and fails if either is unusable.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包分区： | Y(N byte) | WDATA(M byte) |
 * <p>
 * 包定义：
 * <p>
 * Y: JSON string，结构为｛“ddhparamkey”: “K”｝
 * <p>
 * WDATA: DdhParam
 */
public class IdcRawPacket_DevInfoUpdate_DdhParam extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /**********************************************************************************************/

    /**
     * key
     */
    public String mKey;

    /**
     * DdhParam
     */
    public byte[] mParam;

    /**********************************************************************************************/

    public IdcRawPacket_DevInfoUpdate_DdhParam() {
        super(11100);
    }

    private String mJStr;

    @Override public void param_preEncode() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("ddhparamkey", mKey);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // programming error
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override public int param_length() {
        return PacketUtil.getStringEncodeSize(mJStr) + PacketUtil.getByteArrEncodeSize(mParam);
    }

    @Override public void param_encode(ByteBuffer buf) {
        PacketUtil.encodeStringToByteBuffer(mJStr, buf);
        PacketUtil.encodeByteArrToByteBuffer(mParam, buf);
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        mJStr = PacketUtil.decodeStringFromByteBuffer(buf);
        try {
            JSONObject jObj = new JSONObject(mJStr);
            mKey = jObj.getString("ddhparamkey");
            // A key that is present but rejected by StrUtil.isValidStr fails here, before any
            // parameter bytes are read.
            if (!StrUtil.isValidStr(mKey)) {
                LogEx.e(tag(), "null ddh param key");
                return false;
            }
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return false;
        }

        // A null result from the decoder fails the packet, so a successful decode leaves mParam
        // non-null.
        mParam = PacketUtil.decodeByteArrFromByteBuffer(buf);
        if (null == mParam) {
            LogEx.e(tag(), "null ddh param");
            return false;
        }
        return true;
    }

    @Override public String param_toString() {
        // -1 marks a missing array, keeping it distinct from a real empty one of length 0.
        int len = null != mParam ? mParam.length : -1;
        return "key:" + mKey + ", param len: " + len;
    }
}
