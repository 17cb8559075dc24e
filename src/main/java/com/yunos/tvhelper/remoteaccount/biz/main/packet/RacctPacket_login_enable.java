/*
 * Packet for the login_enable command; it adds no fields, so only the shared header and appName go
 * out.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONObject;

public class RacctPacket_login_enable extends BaseRacctPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RacctPacket_login_enable() {
        super("login_enable"); // 命令字
    }

    @Override
    protected void param_pre_encode(JSONObject param) {
        AssertEx.logic(null != param);
    }

    @Override
    protected boolean param_decode(JSONObject param) {
        AssertEx.logic(null != param);
        // Any data object is accepted here, so decode succeeds whenever the shared fields parse.
        return true;
    }

    @Override
    protected String param_desc() { // 集中调试信息的打印
        return "";
    }
}
