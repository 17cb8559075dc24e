/*
 * Reply packet 30101 to a package query, giving the name, whether it is installed and its version
 * code.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用包查询结果。Y: ｛“pkg”: 包名, “existed”: 是否安装, “ver_code”: versionCode｝
 */
public class IdcPacket_Cmd_PackageInfo_Resp extends IdcPacket_CmdRespBase {
    public String mPkg;

    public boolean mExisted;

    public int mVersionCode;

    public IdcPacket_Cmd_PackageInfo_Resp() {
        super(30101);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("pkg", mPkg);
        jObj.put("existed", mExisted);
        jObj.put("ver_code", mVersionCode);
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        mPkg = jObj.getString("pkg");
        mExisted = jObj.getBoolean("existed");
        // optInt returns 0 when "ver_code" is missing or not a number, but "pkg" and "existed"
        // must be present or decoding throws.
        mVersionCode = jObj.optInt("ver_code");
    }
}
