/*
 * Maps a received command name, ignoring case, to an empty packet instance that the caller then
 * fills through decode.
 */
package com.yunos.tvhelper.remoteaccount.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class RacctPacketFactory {

    private String tag() {
        return LogEx.tag(this);
    }

    public static BaseRacctPacket createRecvPacket(String cmd) {
        AssertEx.logic(StrUtil.isValidStr(cmd));

        // Only four names are recognized; any other, including login_info, login_enable and
        // login_disable, yields null, so callers must check the result.
        if (cmd.equalsIgnoreCase("login"))
            return new RacctPacket_login();

        if (cmd.equalsIgnoreCase("tv_login_update"))
            return new RacctPacket_tv_login_update();

        if (cmd.equalsIgnoreCase("login_update"))
            return new RacctPacket_login_update();

        if (cmd.equalsIgnoreCase("pay"))
            return new RacctPacket_pay();

        return null;
    }
}
