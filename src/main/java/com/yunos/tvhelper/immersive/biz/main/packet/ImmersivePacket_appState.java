/*
 * Incoming appState packet that decodes a single required integer app state after the common
 * header fields.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersivePacket_appState extends BaseImmersivePacket {

    public int mAppState;

    public ImmersivePacket_appState() {
        super("appState");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {

        if (!super.param_decode(jobj)) {
            return false;
        }

        // getInt throws when appState is missing or not numeric, so decode as a whole returns
        // false.
        mAppState = jobj.getInt("appState");

        return true;
    }

    @Override
    protected String param_desc() {
        // Appends the state to the base description; with state 2 it adds " | stat: 2".
        return super.param_desc() + " | stat: " + mAppState;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
