/*
 * Carries mPath and exists under "path" and "exists". Reading needs both keys, because getString
 * and getBoolean throw JSONException when one is missing.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件路径查询结果。Y: ｛“path”: 路径, “exists”: 是否存在｝
 */
public class IdcPacket_Cmd_PathInfo_Resp extends IdcPacket_CmdRespBase {
    public String mPath;

    /**
     * Defaults to false until it is set or parsed.
     */
    public boolean exists;

    public IdcPacket_Cmd_PathInfo_Resp() {
        super(30201);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("path", mPath);
        jObj.put("exists", exists);
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        mPath = jObj.getString("path");
        exists = jObj.getBoolean("exists");
    }
}
