/*
 * Outgoing reboot command with no parameters beyond the common fields; RcsSetting reports only
 * whether it was sent.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_reboot extends BaseRcsPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_reboot() {
        super("reboot");
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected String param_desc() {
        // Only affects log text.
        return super.param_desc() + " | " +
                "type: reboot";
    }

} // class RcsPacket_reboot
