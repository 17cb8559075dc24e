/*
 * Outgoing command that carries a size value, written into the JSON as "largeType" after the
 * common category, messageType and requestId fields.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////
// public
///////////////////////////////////////////////////////////////////////////

public class RcsPacket_adjustSize extends BaseRcsPacket {

    /**
     * Stays 0 unless setLargeType runs before RcsSetting sends the packet; the value is passed
     * through unchecked.
     */
    private int largeType;

    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_adjustSize() {
        super("adjustSize");
    }

    @Override
    protected void param_pre_encode(final JSONObject jObj)
            throws JSONException {
        super.param_pre_encode(jObj);
        // Added last, on top of whatever the base put into the same object.
        jObj.put("largeType", largeType);
    }

    ///////////////////////////////////////////////////////////////////////////

    public void setLargeType(int largeType) {
        this.largeType = largeType;
    }
    @Override
    protected String param_desc() {
        return super.param_desc() + " | " +
                "largeType: " + largeType;
    }

} // class RcsPacket_adjustSize
