/*
 * Serializes the single field mPath to and from the "path" key. cmd_fromJson throws JSONException
 * when that key is missing, since it uses getString.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdReqBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询TV上的文件路径是否存在。Y: ｛“path”: 路径｝
 */
public class IdcPacket_Cmd_PathInfo_Req extends IdcPacket_CmdReqBase {
    public String mPath;

    public IdcPacket_Cmd_PathInfo_Req() {
        // Passes its command id to the base class.
        super(30200);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("path", mPath);
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        mPath = jObj.getString("path");
    }
}
