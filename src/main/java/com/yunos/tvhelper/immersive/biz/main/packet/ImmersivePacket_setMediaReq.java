/*
 * Outgoing setMedia packet that sends a media data string. It shares its message type with
 * ImmersivePacket_setMediaResp, which the factory creates for the reply.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersivePacket_setMediaReq extends BaseImmersivePacket {

    public String mMediaData;

    public ImmersivePacket_setMediaReq() {
        super("setMedia");
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {

        super.param_decode(jobj);

        AssertEx.logic(null != jobj);
        // The caller must set mMediaData to a non-empty string before pre_encode, or the assertion
        // fails.
        AssertEx.logic(StrUtil.isValidStr(mMediaData));

        jobj.put("mediaData", mMediaData);
    }

    protected String param_desc() {

        StringBuilder builder = new StringBuilder();

        // The description holds only the media string, without the base part.
        builder.append("media: ").append(mMediaData);

        return builder.toString();
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
