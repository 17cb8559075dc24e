/*
 * Packs a get-or-set request for one property into "get", "key" and "val". Writing turns a null
 * mPropVal into an empty string, and reading uses optString, so "val" may be absent but "get" and
 * "key" must be present.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdReqBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读或写TV的系统属性。Y: ｛“get”: 是否为读, “key”: 属性名, “val”: 写入的值｝
 */
public class IdcPacket_Cmd_SysProp_Req extends IdcPacket_CmdReqBase {
    public boolean mIsGetProp;

    public String mPropKey;

    public String mPropVal;

    public IdcPacket_Cmd_SysProp_Req() {
        super(30300);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("get", mIsGetProp);
        jObj.put("key", mPropKey);
        // Writes "" instead of null, so the key is always present in the output.
        jObj.put("val", null != mPropVal ? mPropVal : "");
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        mIsGetProp = jObj.getBoolean("get");
        mPropKey = jObj.getString("key");
        // optString gives "" when val is missing, so after a round trip a null value comes back as
        // "", not null.
        mPropVal = jObj.optString("val");
    }
}
