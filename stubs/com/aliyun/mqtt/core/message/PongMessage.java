// Stub: stand-in for the maker's Aliyun MQTT client SDK (not served).
package com.aliyun.mqtt.core.message;

public class PongMessage extends Message {
    public PongMessage() {
        super("PONG");
    }
}
