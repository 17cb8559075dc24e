/*
 * Incoming asr_mode packet whose pk_content is parsed as an int mode.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrPacket_in_asrMode extends BaseAsrPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public int mAsrMode;

    public AsrPacket_in_asrMode() {
        super("asr_mode");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {
        if (! super.param_decode(jobj)) {
            return false;
        }

        // pk_content is read as text and then parsed as a decimal int, so "2" gives mode 2; a
        // missing key throws JSONException, which decode reports as false.
        mAsrMode = Integer.parseInt(jobj.getString("pk_content"));
        return true;
    }

    @Override
    protected String param_desc() {
        return String.valueOf(mAsrMode);
    }
}
