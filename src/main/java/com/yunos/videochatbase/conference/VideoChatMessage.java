/*
 * Packs a command number and a data string into a small JSON object with the keys cmd and data,
 * and parses that object back. Unlike PushMessage, the text is not Base64-encoded and the payload
 * key is data rather than dat.
 */
package com.yunos.videochatbase.conference;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoChatMessage {
    public final static String PushMessage_Type = "VEDIO_CHAT";

    public static  final int  VideoChat_UNKNOWN = 0;
    public static final int VideoChat_ConferenceData = 1;
    public static final int VideoChat_AddContact = 30;

    public int mCmd = VideoChat_UNKNOWN;
    public String mData = "";

    public VideoChatMessage() {}

    public VideoChatMessage(int cmd, String data) {
        mCmd = cmd;
        mData = data;
    }

    public String getPackData(){
        // A message still at VideoChat_UNKNOWN (0) fails this JUnit assertion, which throws before
        // any packing happens.
        Assert.assertTrue(mCmd != VideoChat_UNKNOWN);

        // This placeholder is returned unchanged if building the JSON throws.
        String packData = "error video chat message";
        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("cmd", mCmd);
            messageObj.put("data", mData);

            packData = messageObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packData;
    }

    /**
     * Fields are assigned one at a time, so if cmd parses but data is missing, mCmd is updated and
     * mData keeps its old value. Failures are printed and not rethrown.
     */
    public void parse(String packData) {
        try {
            JSONTokener jsonParser = new JSONTokener(packData);
            JSONObject messageObj = new JSONObject(jsonParser);
            mCmd = messageObj.getInt("cmd");
            mData = messageObj.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns an object. An input that cannot be parsed at all leaves mCmd at
     * VideoChat_UNKNOWN and mData empty.
     */
    public static VideoChatMessage parsePackData(String packData) {
        VideoChatMessage message = new VideoChatMessage();
        message.parse(packData);
        return message;
    }
}
