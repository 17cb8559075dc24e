/*
 * Turns push payloads into Base64-wrapped JSON and back. toString builds one object with apptype,
 * ver, a nested sender object (id, kp, deviceid), cmd, action and dat, and then Base64-encodes its
 * bytes. parseString undoes those steps in reverse order and rebuilds an instance, including a
 * SenderInfo. The class has no setters, so an instance keeps the values it was built with. Both
 * ends must use the key constants below, because both methods read and write fields by these
 * names.
 */
package com.yunos.videochatbase.conference;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushMessage {
    private static final String TAG = "PushMessage";

    //push message format
    //{"apptype":"videochat","ver":1,"sender":{"id":"","kp":"","deviceid":""}， "cmd":0,"action":""，"dat":""}
    public static final String PushMessage_Type = "apptype";
    public static final String PushMessage_Version = "ver";
    public static final String PushMessage_Sender = "sender";
    public static final String PushMessage_Sender_ID = "id";
    public static final String PushMessage_Sender_KP = "kp";
    public static final String PushMessage_Sender_DEVICEID = "deviceid";
    public static final String PushMessage_Cmd = "cmd";
    public static final String PushMessage_Action = "action";
    public static final String PushMessage_Message = "dat";

    /**
     * Receiver keys use the same strings as the sender keys kp and deviceid, so either constant
     * reads the same JSON field name.
     */
    public static final String PushMessage_Receiver_KP = "kp";
    public static final String PushMessage_Receiver_DEVICEID = "deviceid";

    public static final String PushMessage_Sender_KEYTYPE = "keytype";

    /**
     * Values for keytype: isValidKeyType accepts exactly KEY_TYPE_KP (0) and KEY_TYPE_DEVICEID
     * (1).
     */
    public static final int KEY_TYPE_KP = 0;
    public static final int KEY_TYPE_DEVICEID = 1;

    public static final String PushMessage_Type_VideoChat = "videochat";
    public static final String PushMessage_Type_Monitor = "monitor";

    public static final String Action_Value = "com.yunos.safehome.pushmessage";

    public static final int PushMessage_Current_Version = 1;

    /**
     * Values meant for the cmd field. toString and parseString pass any int through unchanged, so
     * neither method checks cmd against these constants.
     */
    public static final int Cmd_Value_Start_Activity = 0;
    public static final int Cmd_Value_Send_Message   = 1;

    private String appType = "";
    private int ver;
    private SenderInfo sender;
    private String data = "";
    private int cmd;
    private String action = "";
    /**
     * toString reads all three getters of sender, so sender must be non-null before the message is
     * serialized.
     */
    public PushMessage(String appType, int ver, SenderInfo sender, int cmd, String action, String data) {
        this.appType = appType;
        this.ver = ver;
        this.sender = sender;
        this.data = data;
        this.cmd = cmd;
        this.action = action;
    }

    @Override
    public String toString() {
        String msg = null;
        try {
            JSONObject object = new JSONObject();
            object.put(PushMessage_Type, appType);
            object.put(PushMessage_Version, ver);
            JSONObject senderObj = new JSONObject();
            senderObj.put(PushMessage_Sender_ID, sender.getId());
            senderObj.put(PushMessage_Sender_KP, sender.getKp());
            senderObj.put(PushMessage_Sender_DEVICEID, sender.getDeviceId());
            object.put(PushMessage_Sender, senderObj);
            object.put(PushMessage_Cmd, cmd);
            object.put(PushMessage_Action, action);
            object.put(PushMessage_Message, data);
            msg = object.toString();
            // Base64.DEFAULT output breaks long text into lines, and parseString decodes with the
            // same flag. getBytes here and the String constructor in parseString both use the
            // default charset, so the two ends must share it.
            msg = Base64.encodeToString(msg.getBytes(), Base64.DEFAULT);
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PushMessage parseString(String pushMessage) {
        PushMessage push = null;
        try {
            // The input must be what toString produces: Base64 text whose decoded form is a JSON
            // object.
            pushMessage = new String(Base64.decode(pushMessage, Base64.DEFAULT));
            Log.v(TAG, "Receive push message:" +pushMessage);
            JSONTokener jsonParser = new JSONTokener(pushMessage);
            // A top-level value that is not an object throws ClassCastException, which the generic
            // catch handles, so the method returns null.
            JSONObject pushObj = (JSONObject) jsonParser.nextValue();
            // Every key read with a get method is required. A missing or wrongly typed key throws
            // JSONException, and the parse returns null rather than a partial message.
            String type =  pushObj.getString(PushMessage_Type);
            int version = pushObj.getInt(PushMessage_Version);
            JSONObject senderObj = pushObj.getJSONObject(PushMessage_Sender);
            SenderInfo senderInfo = null;
            if(senderObj != null) {
                String senderID = senderObj.getString(PushMessage_Sender_ID);
                String kp = senderObj.getString(PushMessage_Sender_KP);
                String deviceId = senderObj.getString(PushMessage_Sender_DEVICEID);
                senderInfo = new SenderInfo(senderID, kp, deviceId);
            }
            int cmd = pushObj.getInt(PushMessage_Cmd);
            String action = pushObj.getString(PushMessage_Action);
            String msg = pushObj.getString(PushMessage_Message);
            push = new PushMessage(type, version, senderInfo, cmd, action, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return push;
    }

    /**
     * Example: an argument of 0 or 1 returns true, and 2 or -1 returns false.
     */
    public static boolean isValidKeyType(int keyType) {
        switch (keyType) {
            case KEY_TYPE_KP:
            case KEY_TYPE_DEVICEID:
                return true;

            default:
                return false;
        }
    }

    public String getAppType() {
        return appType;
    }

    /**
     * getMessageSender and getSendInfo both return the same stored SenderInfo.
     */
    public SenderInfo getMessageSender() {
        return sender;
    }

    /**
     * Returns the value carried under the dat key.
     */
    public String getMessageContent() {
        return data;
    }

    public int getCmd(){
        return cmd;
    }

    public SenderInfo getSendInfo() {
        return sender;
    }

    public String getAction() {
        return action;
    }
}
