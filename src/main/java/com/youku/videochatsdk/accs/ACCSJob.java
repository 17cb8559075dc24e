/*
 * Receives ACCS push callbacks for the video chat service and reposts each data payload on the
 * global event bus. onData decodes the bytes as UTF-8 and hands them to handleMessage, which can
 * also be called directly with a JSON string. handleMessage takes the event name from eventOf and
 * builds the Bundle from the message's other fields, all as strings. The bind, send and response
 * callbacks only log. The single shared instance also keeps the Context given to setContext and a
 * connection flag that onConnected and onDisconnected flip.
 */
package com.youku.videochatsdk.accs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.base.TaoBaseService.ConnectInfo;
import com.taobao.accs.base.TaoBaseService.ExtraInfo;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.framework.event.EventKit;
import com.youku.videochatsdk.utils.VCLog;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Turns the video chat push messages that AccsReceiveService receives into events on the global
 * event bus. A message is a JSON object whose "notifyMsgType" names what happened (the same words
 * ApiData sends: invite, agree_invite, ...); every other top-level field goes into the event's
 * Bundle under its own name (roomId, vc_from, phone, fromRtcUserId, fromName, fromAvatar, ...).
 */
public class ACCSJob {
    private static final String TAG = "ACCSJob";
    public static final String KEY_MSG_TYPE = "notifyMsgType";

    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares the
     * same context and connection flag.
     */
    private static final ACCSJob sInstance = new ACCSJob();

    private Context mContext;
    /**
     * Volatile because the ACCS connection callbacks write it on their own thread, while
     * isConnected may be read from any other.
     */
    private volatile boolean mConnected;

    public static ACCSJob getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void init() {
        VCLog.d(TAG, "init, context=" + mContext);
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The event of a message type, or null for a type the call flow doesn't handle. */
    public static ACCSEventType eventOf(String notifyMsgType) {
        if (notifyMsgType == null) {
            return null;
        }
        switch (notifyMsgType) {
            case "invite":
                return ACCSEventType.ACCS_INVITE;
            case "reject_invite":
                return ACCSEventType.ACCS_RJECT_INVITE;
            case "busy_invite":
                return ACCSEventType.ACCS_BUSY_INVITE;
            case "agree_invite":
                return ACCSEventType.ACCS_AGREE_INVITE;
            case "cancel_invite":
                return ACCSEventType.ACCS_CANCEL_INVITE;
            // Matching is exact and case-sensitive. Both uninvite words give one event, so a
            // listener can't tell a time-out from a plain uninvite by the event name alone.
            case "uninvite":
            case "timeout_uninvite":
                return ACCSEventType.ACCS_UNINVITE;
            case "cancel_answer":
                return ACCSEventType.ACCS_CANCEL_ANSWER;
            case "room_destroy":
                return ACCSEventType.ACCS_ROOM_DESTROY;
            case "update_time":
                return ACCSEventType.ACCS_UPDATE_TIME;
            case "update_friendlist":
                return ACCSEventType.ACCS_UPDATE_FRIENDLIST;
            case "update_roomlist":
                return ACCSEventType.ACCS_UPDATE_ROOMLIST;
            default:
                return null;
        }
    }

    public void onData(String serviceId, String userId, String dataId, byte[] data, ExtraInfo extraInfo) {
        if (data == null) {
            VCLog.e(TAG, "onData without data, dataId=" + dataId);
            return;
        }
        // Decoded as UTF-8 whatever the platform default is, so non-ASCII names such as fromName
        // arrive intact.
        handleMessage(new String(data, StandardCharsets.UTF_8));
    }

    /** Parses one message and posts its event; false when it is not one the call flow knows. */
    public boolean handleMessage(String message) {
        JSONObject json;
        try {
            // A parse failure is logged with the raw text and returned as false, so nothing is
            // thrown back into the ACCS callback.
            json = JSON.parseObject(message);
        } catch (Exception e) {
            VCLog.e(TAG, "bad message: " + message);
            return false;
        }
        // fastjson can return null instead of throwing, for example for a null message, so this
        // case needs its own check.
        if (json == null) {
            return false;
        }
        ACCSEventType type = eventOf(json.getString(KEY_MSG_TYPE));
        if (type == null) {
            VCLog.w(TAG, "message type not handled: " + json.getString(KEY_MSG_TYPE));
            return false;
        }
        Bundle bundle = new Bundle();
        // Every non-null top-level value except the type is stored as a string. Numbers become
        // their decimal text ("roomId":42 gives "42"), and nested objects or arrays become their
        // JSON text, so listeners always read with getString. Keys whose value is null are left
        // out, and getString returns null for them.
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            if (entry.getValue() != null && !KEY_MSG_TYPE.equals(entry.getKey())) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A sender named only as fromUser is copied into vc_from, unless vc_from already has a
        // value. For example, {"notifyMsgType":"agree_invite","roomId":"r1","fromUser":"u2"} posts
        // ACCS_AGREE_INVITE with roomId=r1, fromUser=u2 and vc_from=u2.
        if (TextUtils.isEmpty(bundle.getString("vc_from")) && !TextUtils.isEmpty(bundle.getString("fromUser"))) {
            bundle.putString("vc_from", bundle.getString("fromUser"));
        }
        VCLog.d(TAG, "post " + type.getEvent() + " roomId=" + bundle.getString("roomId"));
        // Reached only for a mapped type, so listeners never see an unknown message. Posting
        // happens on the caller's thread, which for onData is the ACCS callback thread.
        EventKit.getGlobalInstance().post(new Event(type.getEvent(), bundle), true);
        return true;
    }

    public void onBind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        VCLog.d(TAG, "onBind " + serviceId + " errorCode=" + errorCode);
    }

    public void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        VCLog.d(TAG, "onUnbind " + serviceId + " errorCode=" + errorCode);
    }

    public void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo) {
        VCLog.d(TAG, "onSendData " + serviceId + " dataId=" + dataId + " errorCode=" + errorCode);
    }

    public void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo) {
        VCLog.d(TAG, "onResponse " + serviceId + " dataId=" + dataId + " errorCode=" + errorCode);
    }

    public void onConnected(ConnectInfo connectInfo) {
        mConnected = true;
    }

    public void onDisconnected(ConnectInfo connectInfo) {
        mConnected = false;
    }
}
