/*
 * Encodes a push message as Base64 text that wraps one JSON object, and decodes it back. The
 * object holds an app type, a version, a nested sender object (id, kp, deviceid), a cmd number, an
 * action and a data string. toString builds that JSON from the fields and Base64-encodes its
 * bytes. parseString reverses each step and reads every field. Both methods return null instead of
 * throwing when a step fails, so callers must check the result before use.
 */
package com.yunos.tvhelper.pushagent;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushMessage {
	public static final String TAG = "PushMessage";

	static public final int PushMessage_Current_Version = 1;

	/**
	 * JSON key names shared by toString and parseString; renaming one breaks decoding of messages
	 * built with the other name.
	 */
	public static final String PushMessage_Type = "apptype";
	public static final String PushMessage_Type_VideoChat = "videochat";
	public static final String PushMessage_Type_Monitor = "monitor";

	public static final String PushMessage_Message = "dat";
	public static final String PushMessage_Version = "ver";
	public static final String PushMessage_Sender = "sender";
	public static final String PushMessage_Sender_ID = "id";
	public static final String PushMessage_Sender_KEYTYPE = "keytype";
	public static final String PushMessage_Sender_KP = "kp";
	public static final String PushMessage_Sender_DEVICEID = "deviceid";

	public static final String PushMessage_Cmd = "cmd";
	public static final String PushMessage_Action = "action";

	/**
	 * Key type codes; isValidKeyType accepts only these two values (0 and 1) and rejects every
	 * other int.
	 */
	public static final int KEY_TYPE_KP = 0;
	public static final int KEY_TYPE_DEVICEID = 1;

	public static boolean isValidKeyType(int type) {
		return (type == KEY_TYPE_KP || type == KEY_TYPE_DEVICEID);
	}

	/**
	 * The empty-string defaults are overwritten by the constructor with whatever it receives, null
	 * included.
	 */
	private String appType = "";
	private String data = "";
	private SenderInfo sender;
	private int ver;
	private String action = "";
	private int cmd;

	/**
	 * Stores the arguments as given, with no validation; parseString calls it only after every
	 * field has been read.
	 */
	public PushMessage(String apptype, int ver, SenderInfo sender, int cmd, String action, String dat) {
		this.appType = apptype;
		this.ver = ver;
		this.sender = sender;
		this.data = dat;
		this.cmd = cmd;
		this.action = action;
	}

	@Override
	public String toString() {
		// Stays null if building the JSON throws, so a failed encode returns null rather than a
		// string.
		String res = null;
		try {
			JSONObject obj = new JSONObject();
	        obj.put(PushMessage_Type, this.appType);
	        obj.put(PushMessage_Version, this.ver);
	        JSONObject sender = new JSONObject();
	        sender.put(PushMessage_Sender_ID, this.sender.getId());
	        sender.put(PushMessage_Sender_KP, this.sender.getKp());
	        sender.put(PushMessage_Sender_DEVICEID, this.sender.getDeviceId());
	        obj.put(PushMessage_Sender, sender);
	        obj.put(PushMessage_Cmd, cmd);
	        obj.put(PushMessage_Action, action);
	        obj.put(PushMessage_Message, this.data);
	        String jstr = obj.toString();
	        // Base64.DEFAULT wraps the output into lines and adds a trailing newline; parseString
	        // decodes with the same flag, so the two round-trip.
	        String encodedBytes = Base64.encodeToString(jstr.getBytes(), Base64.DEFAULT);
	        res = encodedBytes;
		} catch (JSONException e) {
			Log.v(TAG, "PushMessage::toString JSONException", e);
		}
		return res;
	}

	/**
	 * Any failure yields null: bad Base64, a top-level JSON value that is not an object (the cast
	 * throws), or a missing or mistyped field, since the generic catch also covers runtime
	 * exceptions.
	 */
	static public PushMessage parseString(String str) {
		PushMessage res = null;
		try {
			String recv = new String(Base64.decode(str, Base64.DEFAULT));
			Log.v(TAG, "recv push message:" + recv);
			SenderInfo sender = null;
			JSONTokener jsonParser = new JSONTokener(recv);
			JSONObject node = (JSONObject)jsonParser.nextValue();
			String appType = node.getString(PushMessage_Type);
			int ver = node.getInt(PushMessage_Version);
			JSONObject senderNode = node.getJSONObject(PushMessage_Sender);
			// All three sender keys are required; if any one is absent, getString throws and the
			// whole parse returns null.
			if (null != senderNode) {
				String id = senderNode.getString(PushMessage_Sender_ID);
				String kp = senderNode.getString(PushMessage_Sender_KP);
				String devId = senderNode.getString(PushMessage_Sender_DEVICEID);
				sender = new SenderInfo(id, kp, devId);
			}

			int cmd = node.getInt(PushMessage_Cmd);
			String action = node.getString(PushMessage_Action);
			String dat = node.getString(PushMessage_Message);

			res = new PushMessage(appType, ver, sender, cmd, action, dat);
		} catch (JSONException e) {
			Log.v(TAG, "PushMessage parseString JSONException", e);
		} catch (Exception e) {
			Log.v(TAG, "PushMessage parseString Exception", e);
		}

		return res;
	}

	public String getAppType() {
		return appType;
	}

	public SenderInfo getMessageSender() {
		return this.sender;
	}

	public String getMessageContent() {
		return this.data;
	}

	public int getCmd() {
		return cmd;
	}

	/**
	 * Returns the same object as getMessageSender.
	 */
	public SenderInfo getSendInfo() {
		return sender;
	}

	public String getAction() {
		return action;
	}
}
