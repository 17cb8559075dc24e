/*
 * Request with no properties: its body encodes as the empty JSON object {}, and decoding reads
 * nothing.
 */
package com.yunos.tv.appstore.idc.datapacket;

import org.json.JSONObject;

public class IdcPacket_ContinueDownloadRequest extends AbsIdcDataPacket {

	private static final int packetId = 21;

	public IdcPacket_ContinueDownloadRequest() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {

	}

	@Override
	protected void preDecodeProperties(JSONObject json) {

	}

}
