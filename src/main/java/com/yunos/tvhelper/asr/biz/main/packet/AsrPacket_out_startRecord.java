/*
 * Outgoing record_start packet with no parameters, so its pk_content encodes as an empty JSON
 * object.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class AsrPacket_out_startRecord extends BaseAsrPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public AsrPacket_out_startRecord() {
        super("record_start");
    }
}
