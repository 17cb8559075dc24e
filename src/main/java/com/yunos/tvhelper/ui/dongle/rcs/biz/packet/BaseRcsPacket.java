/*
 * Defines the JSON wire format for packets sent over an IDC VConn. An outgoing packet gets its
 * message type and a new request id from the subclass constructor. pre_encode builds the JSON text
 * (category, messageType, requestId plus subclass fields) and caches its bytes, and length and
 * encode read that cache, so pre_encode must run first. An incoming packet is built with the
 * no-argument constructor and filled by decode, which requires messageType and appPackageName and
 * then hands the object to param_decode.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRcsPacket extends IIdcVConnPacket.Stub {
    public String mMsgType;
    public String mPkg;
    public int mReqId;

    /**
     * Counter shared by every packet type and bumped by each typed constructor, including reply
     * objects built for decoding; the first packet gets 1, the next 2.
     */
    private static int s_mImmersiveReqId;

    private byte[] mJStrBytes;

    private String tag() {
        return LogEx.tag(this);
    }

    protected BaseRcsPacket(String msgType) {
        AssertEx.logic(StrUtil.isValidStr(msgType));

        mMsgType = msgType;

        ++s_mImmersiveReqId;
        // Outgoing packets never set mPkg, so toString shows "pkg: null" for them.
        mReqId = s_mImmersiveReqId;
    }

    public BaseRcsPacket() {
        // hint: nothing
    }

    @Override
    public String toString() {
        return "msg: " + mMsgType + ", pkg: " + mPkg + ", " + param_desc();
    }

    ///////////////////////////////////////////////////////////////////////////
    // @override Packet
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void pre_encode() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("category", RcsPublic.ISetting.IMMERSIVE_CATEGORY_NAME);
            jObj.put("messageType", mMsgType);
            jObj.put("requestId", mReqId);
            param_pre_encode(jObj);
        } catch (JSONException e) {
            AssertEx.logic(e.toString(), false);
        }

        // The String uses the platform default charset, as does the new String in decode.
        mJStrBytes = jObj.toString().getBytes();
    }

    @Override
    public final int length() {
        // mJStrBytes is null until pre_encode runs, so this depends on that call order.
        AssertEx.logic(mJStrBytes.length > 0);

        return mJStrBytes.length;
    }

    @Override
    public final void encode(byte[] to) {
        // Copies to.length bytes, so the caller's buffer must be exactly length() bytes long.
        System.arraycopy(mJStrBytes, 0, to, 0, to.length);
    }

    @Override
    public final boolean decode(byte[] from) {
        try {
            // getString throws JSONException when a key is missing; the catch below turns that
            // into false.
            final JSONObject jObj = new JSONObject(new String(from));

            mMsgType = jObj.getString("messageType");

            if (!StrUtil.isValidStr(mMsgType)) {
                LogEx.e(tag(), "no message type");
                return false;
            }

            mPkg = jObj.getString("appPackageName");

            if (!StrUtil.isValidStr(mPkg)) {
                LogEx.e(tag(), "no package");
                return false;
            }

            // requestId is optional on receive, with -1 when it is absent.
            mReqId = jObj.optInt("requestId", -1);

            if (!param_decode(jObj)) {
                LogEx.e(tag(), "param decode failed: " + getClass());
                return false;
            }

            return true;
        } catch (JSONException e) {
            LogEx.e(tag(), e.toString() + ":" + getClass());
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // protected
    ///////////////////////////////////////////////////////////////////////////

    protected void param_pre_encode(final JSONObject jObj)
            throws JSONException {
        // The base adds no fields; subclasses call super and then put their own fields.
        AssertEx.logic(null != jObj);
    }

    protected boolean param_decode(final JSONObject jObj)
            throws JSONException {
        AssertEx.logic(null != jObj);

        return true;
    }

    /**
     * Subclasses append " | ..." to this, so a reboot packet prints "msg: reboot, pkg: null,  |
     * type: reboot".
     */
    protected String param_desc() {
        return "";
    }

} // class BaseRcsPacket
