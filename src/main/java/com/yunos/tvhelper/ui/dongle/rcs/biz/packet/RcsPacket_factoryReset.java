/*
 * Outgoing factory-reset command with no parameters beyond the common fields; the sender learns
 * only whether the packet was handed to the module.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_factoryReset extends BaseRcsPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_factoryReset() {
        super("factoryReset");
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected String param_desc() {
        // Only affects log text.
        return super.param_desc() + " | " +
                "type: factoryReset";
    }

} // class RcsPacket_factoryReset
