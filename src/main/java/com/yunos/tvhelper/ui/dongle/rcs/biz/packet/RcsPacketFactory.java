/*
 * Maps a received messageType to an empty packet object ready for decode. Only "sysInfo" is
 * recognised, matched ignoring case; any other type gives null, which the receiver logs and drops.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class RcsPacketFactory {

    private String tag() {
        return LogEx.tag(this);
    }

    public static BaseRcsPacket createRecvPacket(final String msgType) {
        AssertEx.logic(StrUtil.isValidStr(msgType));

        if (msgType.equalsIgnoreCase("sysInfo")) {
            return new RcsPacket_getSysInfoResult();
        }

        return null;
    }

} // class RcsPacketFactory
