/*
 * Request packet with id 4 that carries a single page size. The base class calls
 * preEncodeProperties to write it into the JSON root under "pageSize" and preDecodeProperties to
 * read it back.
 */
package com.yunos.tv.appstore.idc.datapacket;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_GetListRequest extends AbsIdcDataPacket {
    static final String KEY_PAGESIZE = "pageSize";

    /**
     * Static fields are initialised before any instance, so this takes the value DEFAULT_PAGEZIE
     * holds at construction time (10 unless it has been reassigned, since that field is not
     * final).
     */
    public int pageSize = DEFAULT_PAGEZIE;

    public static int DEFAULT_PAGEZIE = 10;

    public static final int packetId = 4;

    public IdcPacket_GetListRequest() {
        super(packetId);
    }

    @Override
    protected void preEncodeProperties(JSONObject jsonRoot) {
        try {
            jsonRoot.put(KEY_PAGESIZE, pageSize);
        } catch (JSONException e) {
            loge("JSONException when IdcPacket_GetListRequest.preEncodeProperties", e);
        }
    }

    @Override
    protected void preDecodeProperties(JSONObject jsonRoot) {
        try {
            // A missing or non-numeric key is logged and leaves pageSize at its prior value,
            // normally the default.
            pageSize = jsonRoot.getInt(KEY_PAGESIZE);
        } catch (JSONException e) {
            loge("JSONException when IdcPacket_GetListRequest.preDecodeProperties", e);
        }
    }

    @Override
    public String toString() {
        return "IdcPacket_GetList " + packetId;
    }
}
