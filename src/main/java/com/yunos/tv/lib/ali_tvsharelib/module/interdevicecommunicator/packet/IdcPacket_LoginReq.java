/*
 * Login packet 10000 whose body is one length-prefixed JSON string. param_preEncode builds that
 * string into mJStr from the fields, and param_length and param_encode then work only from mJStr,
 * so preEncode must run first; if it doesn't, a null mJStr encodes as the 4-byte null marker.
 * param_decode goes the other way: it reads the string, fills the fields, and returns false
 * instead of throwing on a bad body.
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
 * Y: JSON string，结构为｛“name”: 客户端名, “client_type”: 客户端类型, “login_type”: 登录方式,
 * “magic”: 扫码登录的magic number｝
 */
public class IdcPacket_LoginReq extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /** NORMAL: a plain login; QRCODE: a login that carries the magic number shown by the TV. */
    public enum IdcLoginType {
        NORMAL, QRCODE
    }

    /**********************************************************************************************/

    public String mName;

    public String mClientType;

    public IdcLoginType mLoginType = IdcLoginType.NORMAL;

    public int mMagicNumber;

    /**********************************************************************************************/

    public IdcPacket_LoginReq() {
        super(10000);
    }

    /**
     * This is the JSON text shared by preEncode, length and encode. decode also sets it.
     */
    private String mJStr;

    @Override public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            // A null name or client type is sent as "". If null were passed to put, the key would
            // be removed, and getString on the decode side would then fail.
            jObj.put("name", null != mName ? mName : "");
            jObj.put("client_type", null != mClientType ? mClientType : "");
            jObj.put("login_type", mLoginType.name());
            jObj.put("magic", mMagicNumber);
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
        // A null or negative length, or one longer than the buffer, gives a null string. That null
        // fails in the JSON parse below and ends up in the catch, so decode returns false.
        mJStr = PacketUtil.decodeStringFromByteBuffer(buf);
        try {
            JSONObject jObj = new JSONObject(mJStr);
            mName = jObj.getString("name");
            mClientType = jObj.getString("client_type");
            // A missing "login_type" counts as NORMAL. An unknown name throws
            // IllegalArgumentException, which is caught and gives false.
            mLoginType = IdcLoginType.valueOf(jObj.optString("login_type", IdcLoginType.NORMAL.name()));
            // "magic" is 0 when absent, which is expected for NORMAL logins.
            mMagicNumber = jObj.optInt("magic");
            return true;
        } catch (JSONException | IllegalArgumentException | NullPointerException ex) {
            LogEx.e(tag(), "bad login req: " + ex);
            return false;
        }
    }

    @Override public String param_toString() {
        // The magic number is printed only for QRCODE logins.
        return "name: " + mName + ", client type: " + mClientType + ", login type: " + mLoginType
                + (IdcLoginType.QRCODE == mLoginType ? ", magic: " + mMagicNumber : "");
    }
}
