/*
 * Maps an incoming packet type name, ignoring case, to an empty packet of the matching class for
 * decode to fill; unknown names give null.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class AsrPacketFactory {

    private String tag() {
        return LogEx.tag(this);
    }

    public static BaseAsrPacket createRecvPacket(String msgType) {
        AssertEx.logic(StrUtil.isValidStr(msgType));

        if (msgType.equalsIgnoreCase("asr_language")) {
            return new AsrPacket_in_asrLanguage();

        } else if (msgType.equalsIgnoreCase("asr_mode")) {
            return new AsrPacket_in_asrMode();

        } else {
            return null;
        }
    }
}
