/*
 * Turns account commands into JSON byte packets for inter-device connections and parses received
 * bytes back into them. Sending calls pre_encode, which builds and caches the bytes, then length
 * and encode, which read that cache, so pre_encode must run first. Receiving calls decode, which
 * fills the shared fields and hands the data object to the subclass hooks.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRacctPacket extends IIdcVConnPacket.Stub {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Send-side constructor; the command must be valid because it becomes account_command.
     */
    protected BaseRacctPacket(String cmd) {
        AssertEx.logic(StrUtil.isValidStr(cmd));
        mCmd = cmd;
    }

    public BaseRacctPacket() {
        // nothing
    }

    public String mCmd;
    public RacctPublic.RacctType mRacctType;

    private byte[] mJStrBytes;

    @Override
    public String toString() {
        return "cmd: " + mCmd + ", type: " + mRacctType + " | " + param_desc();
    }

    @Override
    public void pre_encode() {
        JSONObject data = null;
        String jstr = null;

        try {
            data = new JSONObject();
            data.put("appName", LegoApp.appName());
            param_pre_encode(data);

            JSONObject root = new JSONObject();
            root.put("account_command", mCmd);
            // The type is sent as its enum ordinal and left out when unset; decode maps it back by
            // index, so reordering the enum changes the wire values.
            if (null != mRacctType) {
                root.put("account_type", mRacctType.ordinal());
            }
            root.put("ver", LegoApp.verCode());
            root.put("data", data);

            jstr = root.toString();
            mJStrBytes = jstr.getBytes();

        } catch (JSONException e) {
            AssertEx.logic(e.toString(), false);
        }
    }

    @Override
    public int length() {
        // Valid only after pre_encode has cached the bytes.
        AssertEx.logic(0 < mJStrBytes.length);
        return mJStrBytes.length;
    }

    @Override
    public void encode(byte[] data) {
        // Copies as many bytes as the destination holds, so the caller sizes it from length().
        System.arraycopy(mJStrBytes, 0, data, 0, data.length);
    }

    @Override
    public boolean decode(byte[] data) {
        JSONObject rootJObj = null;
        JSONObject paramObj = null;

        try {
            rootJObj = new JSONObject(new String(data));

            // getString throws on a missing key, which the catch turns into false; the received
            // command replaces any constructor value.
            mCmd = rootJObj.getString("account_command");
            if (!StrUtil.isValidStr(mCmd)) {
                LogEx.e(tag(), "no account_command");
                return false;
            }

            if (rootJObj.has("account_type")) {
                int idx = rootJObj.getInt("account_type");
                // With N enum values only indexes 0 to N-1 pass; for N = 3, both 3 and -1 are
                // rejected.
                if (idx < 0 || RacctPublic.RacctType.values().length <= idx) {
                    LogEx.e(tag(), "invalid account type: " + idx);
                    return false;
                }

                mRacctType = RacctPublic.RacctType.values()[idx];
            }

            // A packet without data still reaches param_decode with an empty object, so required
            // keys fail there.
            paramObj = rootJObj.has("data") ? rootJObj.getJSONObject("data") : new JSONObject();
            if (!param_decode(paramObj)) {
                LogEx.e(tag(), "param decode failed: " + getClass());
                return false;
            }

        } catch (JSONException e) {
            LogEx.e(tag(), e.toString() + ":" + getClass());
            return false;
        }

        return true;
    }

    protected void param_pre_encode(JSONObject param) throws JSONException {
        AssertEx.logic(null != param);
    }

    protected boolean param_decode(JSONObject param) throws JSONException {
        AssertEx.logic(null != param);
        return true;
    }

    protected String param_desc() {
        return "";
    }
}
