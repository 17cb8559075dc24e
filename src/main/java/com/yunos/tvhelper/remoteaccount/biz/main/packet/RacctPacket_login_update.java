/*
 * Packet carrying two nicknames, written as nickName and yk_nickName and read back from the same
 * keys.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class RacctPacket_login_update extends BaseRacctPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RacctPacket_login_update() {
        super("login_update");
    }

    public String tbNickname, ykNickname;

    @Override
    protected void param_pre_encode(JSONObject param) throws JSONException {
        AssertEx.logic(null != param);

        param.put("nickName", tbNickname);
        param.put("yk_nickName",ykNickname);
    }

    @Override
    protected boolean param_decode(JSONObject param) {
        AssertEx.logic(null != param);

        // optString returns an empty string for a missing key, so decoding never fails and absent
        // names become "" rather than null.
        tbNickname = param.optString("nickName");
        ykNickname = param.optString("yk_nickName");
        return true;
    }

    @Override
    protected String param_desc() {
        return "taobao nick name: " + tbNickname + ", youku nick name: " + ykNickname;
    }
}
