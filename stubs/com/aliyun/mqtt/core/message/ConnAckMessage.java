// Stub: stand-in for the maker's Aliyun MQTT client SDK (not served). The server's answer to a connect; ack 0 means accepted.
package com.aliyun.mqtt.core.message;

public class ConnAckMessage extends Message {
    private final byte ack;

    public ConnAckMessage(byte ack) {
        super("CONNACK");
        this.ack = ack;
    }

    public byte getAck() {
        return ack;
    }
}
