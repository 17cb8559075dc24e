/*
 * Outgoing now_request packet with an empty data object. It is send-only, so decoding one always
 * fails.
 */
package com.yunos.tvhelper.interactivemarketing.biz.idc.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ImktPacket_yayReq extends BaseImktPacket {
    private String tag()
    {
        return LogEx.tag(this);
    }
    ////////////////////////////// INIT/UNINIT //////////////////////
    public ImktPacket_yayReq()
    {
        // Each new request takes the next shared request id from the base class.
        super("now_request");
    }

    ////////////////////////////// OVERRIDE, FOR SUB-CLASS //////////
    @Override
    protected void param_pre_encode(JSONObject jObj) throws JSONException
    {
        super.param_pre_encode(jObj);
    }

    @Override
    protected boolean param_decode(JSONObject jObj) throws JSONException
    {
        return false; // send-only packet, never decoded
    }

    @Override
    protected String param_desc()
    {
        return super.param_desc();
    }
}
