/*
 * Packet for the login command: it carries no payload of its own and on receipt only supplies a
 * default account type.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;

import org.json.JSONObject;

public class RacctPacket_login extends BaseRacctPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RacctPacket_login() {
        super("login");
    }

    @Override
    protected void param_pre_encode(JSONObject param) {
        AssertEx.logic(null != param);
    }

    @Override
    protected boolean param_decode(JSONObject param) {
        AssertEx.logic(null != param);

        // 未指定帐号类型时默认为淘宝
        if (null == mRacctType) {
            mRacctType = RacctPublic.RacctType.TAOBAO;
        }

        return true;
    }

    @Override
    protected String param_desc() {
        return "";
    }
}
