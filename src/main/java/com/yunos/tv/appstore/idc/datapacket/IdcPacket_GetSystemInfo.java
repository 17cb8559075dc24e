/*
 * Request packet with id 40 for system information. Both hooks are empty, so it encodes and
 * decodes only what the base class writes.
 */
package com.yunos.tv.appstore.idc.datapacket;

import org.json.JSONObject;

/**
 * 获取系统信息的请求包，不携带额外字段。
 */
public class IdcPacket_GetSystemInfo extends AbsIdcDataPacket {

    private static final int packetId = 40;

    public IdcPacket_GetSystemInfo() {
        super(packetId);
    }

    @Override
    protected void preEncodeProperties(JSONObject jsonRoot) {
    }

    @Override
    protected void preDecodeProperties(JSONObject jsonRoot) {
    }

}
