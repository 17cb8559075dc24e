/*
 * All the work happens in the constructor. The payload is inflated, the action is read from it
 * when it parses as JSON, and one broadcast carries the inflated bytes and the message topic.
 */
package com.yunos.baseservice.cmns_client.message;

import android.content.Context;
import android.content.Intent;

import com.aliyun.mqtt.core.message.PublishMessage;
import com.yunos.baseservice.cmns_client.utils.SystemTools;
import com.yunos.baseservice.cmns_client.utils.ZLibUtils;

import org.json.JSONObject;

/**
 * Hands a pushed message to the app it is for: the payload is unpacked and broadcast with the
 * action it names ("action"; the helper's own "com.yunos.tvhelper" when none), as extra "payload".
 */
public class MessageHandler {
    public static final String DEFAULT_ACTION = "com.yunos.tvhelper";

    public MessageHandler(PublishMessage message, Context context, String secretKey) {
        if (message == null || context == null || message.getPayload() == null) {
            return;
        }
        // Payloads that are not zlib data come back unchanged, so plain messages take the same
        // path.
        byte[] payload = ZLibUtils.decompress(message.getPayload());
        String action = DEFAULT_ACTION;
        try {
            JSONObject obj = new JSONObject(new String(payload, "UTF-8"));
            action = obj.optString("action", DEFAULT_ACTION);
        } catch (Exception e) {
            SystemTools.DebugLog("push payload is not json: " + e);
        }
        Intent intent = new Intent(action);
        // The extra holds the bytes, not the decoded string.
        intent.putExtra("payload", payload);
        intent.putExtra("topic", message.getTopic());
        context.sendBroadcast(intent);
    }
}
