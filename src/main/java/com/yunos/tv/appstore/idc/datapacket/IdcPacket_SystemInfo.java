/*
 * Packet wrapping a SystemInfo whose fields are written straight into the packet's JSON body
 * rather than under a nested key. Encoding delegates to SystemInfo.preEncode, and decoding builds
 * a new SystemInfo from the same object, so both sides share SystemInfo's key names.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.idc.pojo.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV's answer to IdcPacket_GetSystemInfo: the system description, flat in the body.
 */
public class IdcPacket_SystemInfo extends AbsIdcDataPacket {

    private static final int packetId = ID_SYSTEMINFO;
    public SystemInfo mSystemInfo;

    public IdcPacket_SystemInfo() {
        super(packetId);
    }

    public IdcPacket_SystemInfo(int requestId) {
        super(packetId, requestId);
    }

    @Override
    protected void preEncodeProperties(JSONObject json) {
        // With no SystemInfo set, the body carries no system fields. Decoding on the other side
        // still builds a SystemInfo, but its fields are all null.
        if (null != mSystemInfo) {
            try {
                mSystemInfo.preEncode(json);
            } catch (JSONException e) {
                loge("JSONException when IdcPacket_SystemInfo.preEncodeProperties", e);
            }
        }
    }

    @Override
    protected void preDecodeProperties(JSONObject json) {
        mSystemInfo = new SystemInfo(json);
    }

    @Override
    public String toString() {
        return "IdcPacket_SystemInfo " + packetId + " | requestId:" + getRequestId() + " | " + mSystemInfo;
    }
}
