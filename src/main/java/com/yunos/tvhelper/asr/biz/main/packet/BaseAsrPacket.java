/*
 * Base for the ASR packets exchanged over the inter-device connection, implementing the
 * IIdcVConnPacket stub. pre_encode builds and caches JSON bytes, and length and encode then read
 * them. decode checks the incoming envelope and hands asr_data to the subclass's param_decode.
 * Subclasses supply content through param_pre_encode_as_string or param_pre_encode_as_json, and a
 * log text through param_desc.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAsrPacket extends IIdcVConnPacket.Stub {

    private String tag() {
        return LogEx.tag(this);
    }

    public String mMsgType;

    protected BaseAsrPacket(String msgType) {
        AssertEx.logic(StrUtil.isValidStr(msgType));
        mMsgType = msgType;
    }

    /**
     * Leaves mMsgType null until decode reads pk_type.
     */
    public BaseAsrPacket() {
    }

    private byte[] mJStrBytes;

    @Override
    public final void pre_encode() {
        JSONObject jasr_name_param = new JSONObject();

        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("pk_type", mMsgType);

            // A valid string from param_pre_encode_as_string takes precedence; otherwise the
            // subclass fills a fresh JSON object, so a packet with no overrides sends an empty
            // object.
            String content = param_pre_encode_as_string();
            if (StrUtil.isValidStr(content)) {
                jsonStr.put("pk_content", content);

            } else {
                JSONObject jcontent = new JSONObject();
                param_pre_encode_as_json(jcontent);
                jsonStr.put("pk_content", jcontent);
            }

            // The outer object holds this fixed asr_name and an asr_data object carrying pk_type
            // and pk_content.
            jasr_name_param.put("asr_name", "com.yunos.tv.asr:etao");
            jasr_name_param.put("asr_data", jsonStr);

        } catch (JSONException e) {
            AssertEx.logic(e.toString(), false);
        }

        // getBytes uses the platform default charset; length and encode both read this array, so
        // pre_encode must run before them.
        mJStrBytes = jasr_name_param.toString().getBytes();
    }

    @Override
    public final int length() {
        AssertEx.logic(mJStrBytes.length > 0);
        return mJStrBytes.length;
    }

    @Override
    public final void encode(byte[] byt) {
        // Copies byt.length bytes from the start of the cached array, so a target of length()
        // bytes receives the whole message.
        System.arraycopy(mJStrBytes, 0, byt, 0, byt.length);
    }

    @Override
    public final boolean decode(byte[] byt) {
        try {
            JSONObject jobj = new JSONObject(new String(byt));

            String asr_name = jobj.getString("asr_name");

            // Incoming packets must carry asr_name ASR_COMMAND, ignoring case, which differs from
            // the name pre_encode writes; asr_data is read as text and parsed again as JSON.
            if (StrUtil.isValidStr(asr_name)
                    && "ASR_COMMAND".equalsIgnoreCase(asr_name)) {

                String asr_dataString = jobj.getString("asr_data");
                JSONObject asr_dataObject = new JSONObject(asr_dataString);

                mMsgType = asr_dataObject.getString("pk_type");

                if (!StrUtil.isValidStr(mMsgType)) {
                    LogEx.e(tag(), "no message type");
                    return false;
                }

                if (!param_decode(asr_dataObject)) {
                    LogEx.e(tag(), "param decode failed: " + String.valueOf(getClass()));
                    return false;
                }

                return true;

            } else {
                LogEx.e(tag(), "no asr name or asr name is wrong: asrName = " + asr_name);
                return false;
            }

        } catch (JSONException e) {
            LogEx.e(tag(), e.toString() + ":" + String.valueOf(getClass()));
            return false;
        }
    }

    @Override
    public String toString() {
        return "msg: " + mMsgType + " | " + param_desc();
    }

    protected String param_pre_encode_as_string() {
        return null;
    }

    protected void param_pre_encode_as_json(JSONObject jobj) throws JSONException {
    }

    protected boolean param_decode(JSONObject jobj) throws JSONException {
        AssertEx.logic(null != jobj);
        return true;
    }

    protected String param_desc() {
        return "";
    }
}
