/*
 * Outgoing packet that sends one danmaku message, with its text and property strings nested inside
 * a danmakuMsg object.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersivePacket_danmakuMsg extends BaseImmersivePacket {

    public String mText, mProp;

    public ImmersivePacket_danmakuMsg() {
        super("danmakuMsg");
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {

        super.param_pre_encode(jobj);

        // The fields go in a nested object rather than at the top level, for example danmakuMsg:
        // {content: hi, propertis: ...}, next to the header keys.
        JSONObject info = new JSONObject();
        info.put("content", mText);
        info.put("propertis", mProp);

        jobj.put("danmakuMsg", info);
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | , text: " + mText + ", prop: " + mProp;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
