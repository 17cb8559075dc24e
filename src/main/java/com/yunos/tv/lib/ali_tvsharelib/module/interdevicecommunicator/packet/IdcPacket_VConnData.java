/*
 * Wraps one chunk of user data for a virtual link: a JSON string naming the target module id,
 * followed by raw bytes that run to the end of the body. encodeVConnPacket fills mUserDataBuf from
 * an IIdcVConnPacket. Only after that can param_preEncode, param_length and param_encode run,
 * since all three read that buffer. param_decode copies whatever follows the JSON into a fresh
 * buffer and treats an empty payload as an error.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import android.os.RemoteException;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.IdcApiException;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包分区： | Y(N byte) | UserData(M byte) |
 * <p>
 * 包定义：
 * <p>
 * Y: JSON string，结构为｛“mid”: Y｝
 * <p>
 * UserData: 虚拟链路传输的数据
 */
public class IdcPacket_VConnData extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /**********************************************************************************************/

    /**
     * 链路目标模块id
     */
    public int mModuleID;

    /**
     * 用户数据
     */
    public ByteBuffer mUserDataBuf;

    /**********************************************************************************************/

    public IdcPacket_VConnData() {
        super(20100);
    }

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

        // Rewinding puts the position at 0, so remaining() in param_length and the bulk put in
        // param_encode cover the whole payload. The put then leaves the position at the limit.
        mUserDataBuf.rewind();
    }

    @Override public int param_length() {
        return PacketUtil.getStringEncodeSize(mJStr)/* mJStr*/+ mUserDataBuf.remaining() /* mUserDataBuf*/;
    }

    @Override public void param_encode(ByteBuffer buf) {
        PacketUtil.encodeStringToByteBuffer(mJStr, buf);
        buf.put(mUserDataBuf);
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        mJStr = PacketUtil.decodeStringFromByteBuffer(buf);

        try {
            JSONObject jObj = new JSONObject(mJStr);
            mModuleID = jObj.getInt("mid");
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return false;
        }

        mUserDataBuf = ByteBuffer.allocate(buf.remaining());
        // Copies straight from the backing array, so the incoming buffer must be array-backed. For
        // example, with 10 bytes left after the JSON, a 10-byte buffer is filled and the source
        // position moves forward by 10.
        System.arraycopy(buf.array(), buf.position(), mUserDataBuf.array(), 0, mUserDataBuf.capacity());
        if (mUserDataBuf.remaining() > 0) {
            buf.position(buf.position() + mUserDataBuf.remaining());
        } else {
            LogEx.e(tag(), "empty user data buf");
            return false;
        }

        return true;
    }

    @Override public String param_toString() {
        return "Module ID: " + mModuleID + ", data len " + mUserDataBuf.remaining();
    }

    public void encodeVConnPacket(IIdcVConnPacket vConnPacket) {
        AssertEx.logic(null != vConnPacket);
        // The duplicate check means each instance is encoded only once. The catch below clears the
        // buffer so a failed attempt can be retried.
        AssertEx.logic("duplicate encode", (null == mUserDataBuf));

        try {
            vConnPacket.pre_encode();

            int packetLen = vConnPacket.length();
            if (packetLen <= 0) {
                throw new IdcApiException("user packet len is " + packetLen + ", should be positive");
            }

            // The user packet writes into the backing array directly, so mUserDataBuf's position
            // stays at 0 and its remaining() equals packetLen.
            mUserDataBuf = ByteBuffer.allocate(packetLen);
            vConnPacket.encode(mUserDataBuf.array());

        } catch (RemoteException ex) {
            LogEx.e(tag(), ex);
            mUserDataBuf = null;
            throw new IdcApiException("user packet encode failed: " + ex);
        }
    }
}
