/*
 * Outgoing volume packet whose content is the volume value as plain text.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class AsrPacket_out_volume extends BaseAsrPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public int mVolume;

    public AsrPacket_out_volume() {
        super("volume");
    }

    @Override
    protected String param_pre_encode_as_string() {
        // A volume of 35 gives "35", which pre_encode sends as pk_content instead of a JSON object
        // when StrUtil.isValidStr accepts it.
        return String.valueOf(mVolume);
    }
}
