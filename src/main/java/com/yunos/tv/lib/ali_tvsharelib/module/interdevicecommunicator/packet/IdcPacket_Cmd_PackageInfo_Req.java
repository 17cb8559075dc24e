/*
 * Request packet 30100 that asks about one package by its name under "pkg". getString makes the
 * key required on decode, so a missing key throws a JSONException.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询TV上的应用包。Y: ｛“pkg”: 包名｝
 */
public class IdcPacket_Cmd_PackageInfo_Req extends IdcPacket_CmdReqBase {
    public String mPkg;

    public IdcPacket_Cmd_PackageInfo_Req() {
        super(30100);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("pkg", mPkg);
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        mPkg = jObj.getString("pkg");
    }
}
