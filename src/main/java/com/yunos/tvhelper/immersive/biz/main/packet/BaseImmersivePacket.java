/*
 * Base JSON packet for immersive messages on the inter-device connection. Outgoing packets are
 * built with a message type and take a request id from a shared counter. pre_encode then
 * serializes them into a byte buffer that length and encode read, so pre_encode must run first.
 * Incoming packets are parsed by decode, which checks the common header fields and then hands the
 * JSON object to the subclass param_decode hook. param_pre_encode and param_desc are the matching
 * hooks for writing and describing subclass fields.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseImmersivePacket extends IIdcVConnPacket.Stub {

    /**
     * Encoded JSON bytes; null until pre_encode runs.
     */
    private byte[] mJStrBytes;

    /**
     * Counter shared by all packet instances; each typed construction bumps it, so the first
     * packet gets id 1 and the next gets 2.
     */
    private static int s_mImmersiveReqId;

    public String mMsgType;
    public int mReqId;
    public String mPkg;

    /**
     * Leaves message type null and request id 0; decode fills them from the received JSON.
     */
    public BaseImmersivePacket() {
    }

    protected BaseImmersivePacket(String msgType) {

        AssertEx.logic(StrUtil.isValidStr(msgType));

        mMsgType = msgType;
        // Packets made by the factory for receiving also pass through here and use up an id, which
        // decode later overwrites.
        s_mImmersiveReqId += 1;

        mReqId = s_mImmersiveReqId;
    }

    @Override
    public String toString() {
        return "msg: " + mMsgType + ", " + "pkg: " + mPkg + ", " + param_desc();
    }

    @Override
    public final void pre_encode() {

        JSONObject jobj = new JSONObject();

        try {
            jobj.put("category", "immersive");
            jobj.put("messageType", mMsgType);
            jobj.put("requestId", mReqId);

            // Subclass fields are added after the header so they sit in the same top-level object.
            param_pre_encode(jobj);

        } catch (JSONException e) {
            // A JSON error while building is raised as a logic failure rather than returned. The
            // bytes are still produced from whatever was put so far.
            AssertEx.logic(e.toString(), false);
        }

        // Uses the platform default charset, the same one decode uses in new String(buf).
        mJStrBytes = jobj.toString().getBytes();
    }

    @Override
    public final int length() {
        // Requires pre_encode to have run and to have produced a non-empty array.
        AssertEx.logic(mJStrBytes.length > 0);
        return mJStrBytes.length;
    }

    @Override
    public final void encode(byte[] buf) {
        // Copies buf.length bytes, so the caller sizes buf from length(); a buf longer than the
        // encoded bytes makes arraycopy throw.
        System.arraycopy(mJStrBytes, 0, buf, 0, buf.length);
    }

    @Override
    public final boolean decode(byte[] buf) {

        try {

            JSONObject jobj = new JSONObject(new String(buf));

            // getString throws JSONException when the key is missing, which lands in the catch
            // below and returns false.
            mMsgType = jobj.getString("messageType");

            if (!StrUtil.isValidStr(mMsgType)) {
                LogEx.e(tag(), "no message type");
                return false;
            }

            // Incoming packets must carry appPackageName, a key pre_encode never writes.
            mPkg = jobj.getString("appPackageName");
            if (!StrUtil.isValidStr(mPkg)) {
                LogEx.e(tag(), "no package");
                return false;
            }

            // The request id is optional; -1 marks its absence.
            mReqId = jobj.optInt("requestId", -1);

            // Subclass fields are read only after the header checks pass.
            if (!param_decode(jobj)) {
                LogEx.e(tag(), "param decode failed: " + getClass());
                return false;
            }

        } catch (JSONException e) {

            LogEx.e(tag(), e.toString() + ":" + getClass());
            return false;
        }

        return true;
    }

    /**
     * Default hooks: encode adds nothing, decode accepts, and the description is empty. Subclasses
     * call super first.
     */
    protected void param_pre_encode(JSONObject jobj) throws JSONException {
        AssertEx.logic(null != jobj);
    }

    protected boolean param_decode(JSONObject jobj) throws JSONException {
        AssertEx.logic(null != jobj);
        return true;
    }

    protected String param_desc() {
        return "";
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
