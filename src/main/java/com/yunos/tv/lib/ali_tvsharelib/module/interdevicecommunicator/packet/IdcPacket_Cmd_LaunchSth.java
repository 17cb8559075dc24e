/*
 * Command packet 30000, sent without a reply, asking the TV to start an activity or service.
 * cmd_toJson writes the type name, action and optional extra into the JSON body, and cmd_fromJson
 * reads them back.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在TV上启动activity或service。Y: ｛“type”: activity|service, “action”: intent action,
 * “extra”: 附加字符串｝，无应答
 */
public class IdcPacket_Cmd_LaunchSth extends IdcPacket_CmdReqBase {
    public enum IdcCmd_LaunchType {
        activity, service
    }

    public IdcCmd_LaunchType mLaunchType = IdcCmd_LaunchType.activity;

    public String mAction;

    public String mExtraStr;

    public IdcPacket_Cmd_LaunchSth() {
        super(30000);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("type", mLaunchType.name());
        jObj.put("action", mAction);
        // The "extra" key is left out when mExtraStr is null, and the decode side turns a missing
        // key back into null.
        if (null != mExtraStr) {
            jObj.put("extra", mExtraStr);
        }
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        try {
            mLaunchType = IdcCmd_LaunchType.valueOf(jObj.getString("type"));
        } catch (IllegalArgumentException ex) {
            throw new JSONException("bad launch type");
        }
        mAction = jObj.getString("action");
        mExtraStr = jObj.optString("extra", null);
    }
}
