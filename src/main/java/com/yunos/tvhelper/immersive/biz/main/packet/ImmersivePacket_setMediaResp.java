/*
 * Incoming reply to setMedia that decodes a required resultData string after the header. Decode
 * fails when that string is missing or empty.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersivePacket_setMediaResp extends BaseImmersivePacket {

    public String mResultData;

    public ImmersivePacket_setMediaResp() {
        super("setMedia");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {

        if (!super.param_decode(jobj)) {
            return false;
        }

        // A missing key throws JSONException, which the base decode catches; a key that is present
        // but empty is rejected just below instead.
        mResultData = jobj.getString("resultData");

        if (!StrUtil.isValidStr(mResultData)) {
            return false;
        }

        return true;
    }

    protected String param_desc() {

        StringBuilder builder = new StringBuilder();

        // The description holds only the result string and drops the base part.
        builder.append("result: ").append(mResultData);

        return builder.toString();
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
