/*
 * Callback contracts for ImktIdc: packet listeners receive unsolicited packets, and request
 * callbacks receive the reply matched to their request id.
 */
package com.yunos.tvhelper.interactivemarketing.biz.idc;

import android.support.annotation.Nullable;

import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.BaseImktPacket;

public class ImktIdcDef {

    public static interface IImktIdcPacketListener {

        void onRecvImktIdcPacket(BaseImktPacket packet);

    }

    public static interface IImktIdcReqCb {

        void onImktIdcResp(@Nullable BaseImktPacket packet);

    }

}
