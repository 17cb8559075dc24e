// Stub: stand-in for the maker's Aliyun MQTT client SDK (not served). Connection events of the client.
package com.aliyun.mqtt.client.callback;

import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PublishMessage;

public interface Listener {
    void onPingReq(Message message);

    void onPingResp(Message message);

    void onPublish(PublishMessage message);

    void onDisconnected();

    void onConnected();
}
