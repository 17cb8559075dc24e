/*
 * Packet that sends a nickname and three tokens inside the data object; on receipt it reads none
 * of them, so a decoded instance keeps these fields null.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class RacctPacket_login_info extends BaseRacctPacket {

    public String nickname;
    public String asoToken;
    public String yktk;
    public String ykStoken;


    private String tag() {
        return LogEx.tag(this);
    }

    public RacctPacket_login_info() {
        super("login_info");
    }

    @Override
    protected void param_pre_encode(JSONObject param) throws JSONException {
        AssertEx.logic(null != param);

        // org.json's put removes the key when the value is null, so unset fields are simply absent
        // from the sent data.
        param.put("nickName", nickname);
        param.put("asoToken", asoToken);
        param.put("yktk", yktk);
        param.put("ykStoken", ykStoken);
    }

    @Override
    protected boolean param_decode(JSONObject param) {
        AssertEx.logic(null != param);
        return true;
    }

    @Override
    protected String param_desc() {
        return "nick: " + nickname + ", aso token: " + asoToken + ", yktk: " + yktk + ", stoken: " + ykStoken;
    }
}
