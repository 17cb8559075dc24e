/*
 * Has no JSON fields. The image travels as the packet's data part through cmd_data and
 * cmd_setData, which pass mImgData by reference without copying.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截图结果。Y: ｛｝，DATA: 图片的编码数据，截图失败时为空
 */
public class IdcPacket_Cmd_ScreenShot_Resp extends IdcPacket_CmdRespBase {
    public byte[] mImgData;

    public IdcPacket_Cmd_ScreenShot_Resp() {
        super(30401);
    }

    /**
     * Empty body, so the JSON part stays empty.
     */
    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
    }

    @Override protected byte[] cmd_data() {
        // Returns null when no data was set.
        return mImgData;
    }

    @Override protected void cmd_setData(byte[] data) {
        mImgData = data;
    }
}
