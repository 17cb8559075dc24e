/*
 * Packet of type ID_CANCEL_GETLIST with no properties: it encodes the empty JSON object {} and
 * decodes nothing.
 */
package com.yunos.tv.appstore.idc.datapacket;

import org.json.JSONObject;

public class IdcPacket_GetListCancelRequest extends AbsIdcDataPacket{
    public IdcPacket_GetListCancelRequest(){
        super(ID_CANCEL_GETLIST);
    }

    @Override
    protected void preEncodeProperties(JSONObject json) {

    }

    @Override
    protected void preDecodeProperties(JSONObject json) {

    }

    @Override
    public String toString(){
        return "IdcPacket_GetListCancelRequest " + ID_CANCEL_GETLIST;
    }
}
