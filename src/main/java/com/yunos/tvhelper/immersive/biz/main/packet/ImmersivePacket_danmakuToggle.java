/*
 * Danmaku on/off packet that works in both directions. pre_encode writes mIsOn as isOpen and
 * param_decode reads it back, so sent and received toggles share one class.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersivePacket_danmakuToggle extends BaseImmersivePacket {

    public boolean mIsOn;

    public ImmersivePacket_danmakuToggle() {
        super("danmakuToggle");
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {

        super.param_pre_encode(jobj);

        // Writes the flag at the top level, next to category, messageType and requestId.
        jobj.put("isOpen", mIsOn);
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {

        if (!super.param_decode(jobj)) {
            return false;
        }

        // getBoolean throws when isOpen is missing or not a boolean, making decode return false.
        mIsOn = jobj.getBoolean("isOpen");

        return true;
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | is open: " + mIsOn;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
