/*
 * Builds JSON messages for the immersive player channel and carries them as IIdcVConnPacket binder
 * objects. The two factories fill in either a setMedia or a playerAction message. pre_encode turns
 * the fields into a JSON object with category "immersive" and caches its bytes. length and encode
 * then read that cache, so pre_encode must run before either of them.
 */
package com.yunos.lib.tvhelperengine.immersive;

import android.os.RemoteException;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersiveMessagePacket extends IIdcVConnPacket.Stub {
	/**
	 * Static counter shared by all packets and incremented once per construction; each factory
	 * copies it into mCurRequestId right after constructing, so the first packet gets 1 and the
	 * next gets 2.
	 */
	private static int mRequestId = 0;
	public int mCurRequestId;
	private byte[] mPacketBytes;
	private String mMessageType;
	private int mActionType = 0;
	private int mPosition;
	private String mMediaData = null;

	private ImmersiveMessagePacket() {
		mRequestId++;
	}

	public static ImmersiveMessagePacket createPlayerActionMessagePacket(int actionType, int position) {
		ImmersiveMessagePacket packet = new ImmersiveMessagePacket();
		packet.mMessageType = "playerAction";
		packet.mActionType = actionType;
		packet.mPosition = position;
		packet.mCurRequestId = mRequestId;
		return packet;
	}

	public static ImmersiveMessagePacket createSetMediaMessagePacket(String mediaData) {
		ImmersiveMessagePacket packet = new ImmersiveMessagePacket();
		packet.mMessageType = "setMedia";
		packet.mMediaData = mediaData;
		packet.mCurRequestId = mRequestId;
		return packet;
	}

	@Override
	public void pre_encode() throws RemoteException {
		JSONObject json = new JSONObject();
		try {
			json.put("category", "immersive");
			json.put("messageType", mMessageType);
			json.put("requestId", mRequestId);
			// A non-null mMediaData marks a setMedia message; otherwise the action type and
			// position are written in its place.
			if (null != mMediaData) {
				json.put("mediaData", mMediaData);
			} else {
				json.put("actionType", mActionType);
				json.put("position", mPosition);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		if (jsonStr != null)
			mPacketBytes = jsonStr.getBytes();
	}

	@Override
	public int length() throws RemoteException {
		return mPacketBytes.length;
	}

	@Override
	public void encode(byte[] buf) throws RemoteException {
		// Copies every cached byte into buf starting at index 0, so buf must hold at least
		// length() bytes.
		int length = mPacketBytes.length;
		for (int i = 0; i < length; ++i) {
			buf[i] = mPacketBytes[i];
		}
	}

	@Override
	public boolean decode(byte[] buf) throws RemoteException {
		return true;
	}

}
