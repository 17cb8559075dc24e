/*
 * Incoming asr_language packet whose pk_content is kept as the language string.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrPacket_in_asrLanguage extends BaseAsrPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public String mLanguage;

    public AsrPacket_in_asrLanguage() {
        super("asr_language");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {
        if (! super.param_decode(jobj)) {
            return false;
        }

        // getString throws JSONException when pk_content is absent, and BaseAsrPacket.decode
        // catches it and returns false.
        mLanguage = jobj.getString("pk_content");
        return true;
    }

    @Override
    protected String param_desc() {
        return mLanguage;
    }
}
