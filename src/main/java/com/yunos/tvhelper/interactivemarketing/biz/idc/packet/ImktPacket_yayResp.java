/*
 * Receives the now_response message, reading url, title, id, programId and sequence from its data
 * object. Decoding it always succeeds, and encoding one sends an empty data object.
 */
package com.yunos.tvhelper.interactivemarketing.biz.idc.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ImktPacket_yayResp extends BaseImktPacket
{
    private String tag()
    {
        return LogEx.tag(this);
    }
    ////////////////////////////// DATA MEMBER //////////////////////
    public String mUrl;
    public String mUrlTitle;
    public String mUrlId;
    public String mGlbProgId;
    public String mSeqId;
    ////////////////////////////// INIT/UNINIT //////////////////////
    public ImktPacket_yayResp()
    {
        super("now_response");
    }
    ////////////////////////////// OVERRIDE
    @Override
    protected void param_pre_encode(JSONObject jObj) throws JSONException
    {
        super.param_pre_encode(jObj);
    }

    @Override
    protected boolean param_decode(JSONObject jObj) throws JSONException
    {
        // optString returns an empty string for a missing key, so every field here is non-null
        // after decode and absent values never fail the packet.
        mUrl = jObj.optString("url");
        mUrlTitle = jObj.optString("title");
        mUrlId = jObj.optString("id");
        mGlbProgId = jObj.optString("programId");
        mSeqId = jObj.optString("sequence");
        return true;
    }

    @Override
    protected String param_desc()
    {
        return super.param_desc() + " | url: " + mUrl + ", url title: " + mUrlTitle + ", url id: " + mUrlId + ", prog id: " + mGlbProgId + ", seq id:" + mSeqId;
    }
}
