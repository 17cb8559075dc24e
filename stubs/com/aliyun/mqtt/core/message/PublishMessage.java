// Stub: stand-in for the maker's Aliyun MQTT client SDK (not served). A message published on a topic.
package com.aliyun.mqtt.core.message;

public class PublishMessage extends Message {
    private final String topic;
    private final byte[] payload;

    public PublishMessage(String topic, byte[] payload) {
        super("PUBLISH");
        this.topic = topic;
        this.payload = payload;
    }

    public String getTopic() {
        return topic;
    }

    public byte[] getPayload() {
        return payload;
    }
}
