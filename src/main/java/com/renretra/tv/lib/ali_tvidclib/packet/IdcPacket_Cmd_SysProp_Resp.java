/*
 * Carries the answer to a system property query as a JSON packet. cmd_toJson writes the property
 * name and its value, and cmd_fromJson reads them back into the two fields.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统属性的值。Y: ｛“key”: 属性名, “val”: 属性值，未设置时为空串｝
 */
public class IdcPacket_Cmd_SysProp_Resp extends IdcPacket_CmdRespBase {
    public String mPropKey;

    public String mPropVal;

    public IdcPacket_Cmd_SysProp_Resp() {
        super(30301);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("key", mPropKey);
        // A null value is sent as an empty string, so the receiver never sees a missing val.
        jObj.put("val", null != mPropVal ? mPropVal : "");
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        mPropKey = jObj.getString("key");
        // optString turns a missing val into an empty string, while getString above makes a
        // missing key throw JSONException.
        mPropVal = jObj.optString("val");
    }
}
