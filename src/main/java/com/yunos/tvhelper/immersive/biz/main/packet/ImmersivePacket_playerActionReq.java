/*
 * Outgoing playerAction packet that carries an action type and a position as two integers at the
 * top level of the JSON. The factory has no entry for this type, so instances are only built here
 * for sending.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersivePacket_playerActionReq extends BaseImmersivePacket {

    public int mActionType;
    public int mPosition;

    public ImmersivePacket_playerActionReq() {
        super("playerAction");
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {

        super.param_decode(jobj);

        // Guards the put calls below against a null object.
        AssertEx.logic(null != jobj);

        jobj.put("actionType", mActionType);
        jobj.put("position", mPosition);
    }

    /**
     * Replaces rather than extends the base description; with action 1 and position 3000 it gives
     * "action: 1, pos: 3000".
     */
    protected String param_desc() {

        StringBuilder builder = new StringBuilder();

        builder.append("action: ").append(mActionType);
        builder.append(", pos: ").append(mPosition);

        return builder.toString();
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
