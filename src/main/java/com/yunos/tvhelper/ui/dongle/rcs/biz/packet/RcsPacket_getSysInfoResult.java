/*
 * Incoming reply that holds the dongle's system information and also serves as the ISystemInfo
 * given to callbacks. RcsPacketFactory creates it with nothing set. BaseRcsPacket.decode then
 * reads the common fields and calls param_decode here, which copies the string fields and rebuilds
 * the resolution list. The getters return the stored fields directly.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsPublic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////
// public
///////////////////////////////////////////////////////////////////////////

public class RcsPacket_getSysInfoResult extends BaseRcsPacket implements RcsPublic.ISystemInfo {

    private String sn;
    private String uuid;
    private String mac;
    private String ip;
    private String firmwareVersion;
    private String currentResolution;
    private List<RcsPublic.IResolution> resolutions;

    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_getSysInfoResult() {
        // Calling this constructor also increments the shared request counter, even though decode
        // later overwrites mReqId and mMsgType with the received values.
        super("SysInfo");
    }

    ///////////////////////////////////////////////////////////////////////////
    // @override BaseRcsPacket
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean param_decode(final JSONObject jObj)
            throws JSONException {
        // The base result is ignored because the base version always returns true.
        super.param_decode(jObj);

        try {
            // optString gives "" for a missing key, so after a successful decode these getters
            // return empty strings rather than null.
            this.ip = jObj.optString("ip");
            this.mac = jObj.optString("mac");
            this.sn = jObj.optString("sn");
            this.uuid = jObj.optString("uuid");
            this.firmwareVersion = jObj.optString("firmware");
            this.currentResolution = jObj.optString("current");

            // Null when the key is absent or does not hold an array.
            JSONArray resolutionsObj = jObj.optJSONArray("resolution");

            if (resolutionsObj != null) {

                // Reusing the list keeps any reference handed out by getSupportResolutions
                // pointing at the current entries.
                if (this.resolutions == null) {
                    this.resolutions = new ArrayList<>();
                }else {
                    this.resolutions.clear();
                }

                // the index in the list is used as the resolution value
                for (int i = 0, size = resolutionsObj.length(); i < size; i++) {
                    final String resolution = resolutionsObj.getString(i);

                    final Resolution its = new Resolution();
                    its.setDes(resolution);
                    // For ["720p","1080p"] this yields entries (0, "720p") and (1, "1080p").
                    its.setResolution(i);
                    this.resolutions.add(its);
                }

            }else if (this.resolutions != null) {
                // If the array never appeared, the list stays null and getSupportResolutions
                // returns null.
                this.resolutions.clear();
            }

        } catch (Exception e) {
            // Any exception fails the decode, so the receiver logs and drops the whole packet.
            Log.e("RcsPacket_SysInfo", "param_decode", e);
            return false;
        }

        return true;
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " +
                "sn: " + this.sn + " ip:"+this.ip;
    }

    @Override
    public String getSN() {
        return this.sn;
    }

    @Override
    public String getUUID() {
        return this.uuid;
    }

    @Override
    public String getMac() {
        return this.mac;
    }

    @Override
    public String getIP() {
        return this.ip;
    }

    @Override
    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    @Override
    public String getCurrentResolution() {
        return this.currentResolution;
    }

    @Override
    public List<RcsPublic.IResolution> getSupportResolutions() {
        // Returns the internal list itself, which a later decode of this object would clear and
        // refill.
        return this.resolutions;
    }

} // class RcsPacket_getSysInfoResult
