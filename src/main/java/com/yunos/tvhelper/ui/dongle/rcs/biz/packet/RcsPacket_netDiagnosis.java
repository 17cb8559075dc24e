/*
 * Outgoing network-diagnosis command with no parameters beyond the common fields; RcsSetting
 * reports only whether the packet was sent.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_netDiagnosis extends BaseRcsPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_netDiagnosis() {
        super("netDiagnosis");
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected String param_desc() {
        // Only affects log text.
        return super.param_desc() + " | " +
                "type: netDiagnosis";
    }

} // class RcsPacket_netDiagnosis
