/*
 * Packet reporting a login result: a required success flag plus an optional nickname and error
 * code, read from the data object on receipt; encoding adds none of them.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class RacctPacket_tv_login_update extends BaseRacctPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RacctPacket_tv_login_update() {
        super("tv_login_update"); // 命令字
    }

    public boolean succ;
    public String nickname;
    public int errcode;

    @Override
    protected void param_pre_encode(JSONObject param) {
        AssertEx.logic(null != param);
    }

    @Override
    protected boolean param_decode(JSONObject param) throws JSONException {
        AssertEx.logic(null != param);

        // Only an absent account_type is replaced, since decode has already set any value it
        // received.
        if (null == mRacctType) {
            mRacctType = RacctPublic.RacctType.TAOBAO; // 未指定帐号类型时默认为淘宝
        }

        // succ is required: a missing or unconvertible value throws, and decode turns that into
        // false.
        succ = param.getBoolean("succ");
        // nickname and errcode are optional; when absent they keep their field defaults, null and
        // 0 on a fresh instance.
        if (param.has("nickName")) {
            nickname = param.getString("nickName");
        }
        if (param.has("errcode")) {
            errcode = param.getInt("errcode");
        }
        return true;
    }

    @Override
    protected String param_desc() { // 集中调试信息的打印
        return "succ: " + succ + ", nickname: " + nickname + ", errcode: " + errcode;
    }
}
