/*
 * Outgoing command that asks the dongle to change resolution. The value goes into the JSON as
 * "resolution" next to the common fields. The resolutions reported by RcsPacket_getSysInfoResult
 * carry their list index as their value.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////
// public
///////////////////////////////////////////////////////////////////////////

public class RcsPacket_adjustResolution extends BaseRcsPacket {

    /**
     * Stays 0 when setResolution is not called before sending.
     */
    private int resolution;

    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_adjustResolution() {
        super("adjustResolution");
    }

    @Override
    protected void param_pre_encode(final JSONObject jObj)
            throws JSONException {
        super.param_pre_encode(jObj);
        // super adds nothing today, but calling it first keeps any shared fields that get added
        // there.
        jObj.put("resolution", resolution);
    }

    ///////////////////////////////////////////////////////////////////////////

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " +
                "resolution: " + resolution;
    }

} // class RcsPacket_adjustResolution
