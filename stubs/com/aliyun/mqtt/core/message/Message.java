// Stub: stand-in for the maker's Aliyun MQTT client SDK (not served). A message of the push protocol.
package com.aliyun.mqtt.core.message;

public class Message {
    private final String type;

    public Message(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
