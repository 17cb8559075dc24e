/*
 * Packet for the pay command, which carries a payment URL in the data object; only the receive
 * side reads it, and encoding adds nothing.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RacctPacket_pay extends BaseRacctPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RacctPacket_pay() {
        super("pay");
    }

    public String payURL;

    @Override
    protected void param_pre_encode(JSONObject param) {
        AssertEx.logic(null != param);
    }

    @Override
    protected boolean param_decode(JSONObject param) throws JSONException {
        AssertEx.logic(null != param);

        // getString throws when payURL is absent, and decode's catch then returns false; a present
        // but empty value is rejected by the check below instead.
        payURL = param.getString("payURL");

        if (!StrUtil.isValidStr(payURL)) {
            LogEx.w(tag(), "invalid pay url");
            return false;
        }

        return true;
    }

    @Override
    protected String param_desc() {
        return "pay url: " + payURL;
    }
}
