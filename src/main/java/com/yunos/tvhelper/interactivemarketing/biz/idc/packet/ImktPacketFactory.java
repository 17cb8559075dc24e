/*
 * Maps an incoming message type, ignoring case, to an empty packet ready for decode: now_response
 * gives ImktPacket_yayResp, player_stat gives ImktPacket_playerStat.
 */
package com.yunos.tvhelper.interactivemarketing.biz.idc.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class ImktPacketFactory
{
    private String tag()
    {
        return LogEx.tag(this);
    }

    public static BaseImktPacket createRecvPacket(String msgType)
    {
        AssertEx.logic(StrUtil.isValidStr(msgType));
        BaseImktPacket ss_packet_recv = null;

        if(msgType.equalsIgnoreCase("now_response"))
        {
            ss_packet_recv = new ImktPacket_yayResp();
        }
        else if(msgType.equalsIgnoreCase("player_stat"))
        {
            ss_packet_recv = new ImktPacket_playerStat();
        }

        // Null for any other type, including now_request, which has no receive packet.
        return ss_packet_recv;
    }
}
