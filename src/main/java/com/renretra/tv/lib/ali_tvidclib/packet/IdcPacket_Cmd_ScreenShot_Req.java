/*
 * Three ints travel under "w", "h" and "quality". All three are required when parsing, as getInt
 * throws JSONException on a missing or non-numeric key.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdReqBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截取TV画面。Y: ｛“w”: 缩放宽度, “h”: 缩放高度, “quality”: JPEG压缩质量｝
 */
public class IdcPacket_Cmd_ScreenShot_Req extends IdcPacket_CmdReqBase {
    /**
     * These ints default to 0 until set, and nothing here checks their range.
     */
    public int mResizeW;

    public int mResizeH;

    public int mCompressQuality;

    public IdcPacket_Cmd_ScreenShot_Req() {
        // The command id goes to the base class; this class adds only the JSON body.
        super(30400);
    }

    @Override protected void cmd_toJson(JSONObject jObj) throws JSONException {
        jObj.put("w", mResizeW);
        jObj.put("h", mResizeH);
        jObj.put("quality", mCompressQuality);
    }

    @Override protected void cmd_fromJson(JSONObject jObj) throws JSONException {
        mResizeW = jObj.getInt("w");
        mResizeH = jObj.getInt("h");
        mCompressQuality = jObj.getInt("quality");
    }
}
