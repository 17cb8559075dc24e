/*
 * Request for system info with no parameters; the reply arrives as a "sysInfo" packet that
 * RcsSetting decodes into RcsPacket_getSysInfoResult and caches.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_getSysInfo extends BaseRcsPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_getSysInfo() {
        super("getSysInfo");
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected String param_desc() {
        // Only affects log text.
        return super.param_desc() + " | " +
                "type: getSysInfo";
    }

} // class RcsPacket_getSysInfo
