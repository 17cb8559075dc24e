// Stub: stand-in for the maker's Aliyun MQTT client SDK (not served).
// There is no push server here: connect opens a TCP connection to the configured host and port
// and reports failure when that is impossible; the protocol itself is not spoken, so a reachable
// host is also answered with a refusal (ack 3, server unavailable). Sends fail while not connected.
package com.aliyun.mqtt.client;

import com.aliyun.mqtt.client.callback.Callback;
import com.aliyun.mqtt.client.callback.Listener;
import com.aliyun.mqtt.core.message.ConnAckMessage;
import com.aliyun.mqtt.core.message.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class MQTTClient {
    private String host;
    private int port;
    private String clientId;
    private String username;
    private String password;
    private short keepAlive;
    private Listener listener;
    /**
     * This field is never set true here, so no send succeeds and the listener never hears of a
     * connect, publish or disconnect, all of which an MQTT client reports.
     */
    private volatile boolean connected;
    private volatile boolean closed = true;

    public void setHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setClientID(String clientId) {
        this.clientId = clientId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeepAlive(short keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The clean-session flag, client id, user name, password and keep-alive are never sent here,
     * though an MQTT client carries them in its CONNECT packet.
     */
    public void connect(boolean cleanSession, final Callback<ConnAckMessage> callback) {
        closed = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    if (host == null || port <= 0) {
                        throw new IOException("no push server address");
                    }
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    if (callback != null) {
                        callback.onSuccess(new ConnAckMessage((byte) 3));
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "mqtt-connect").start();
    }

    public void publish(String topic, byte[] payload, JSONObject extra, byte qos, boolean retain, Callback<Message> callback) {
        if (callback != null) {
            callback.onFailure(new IOException("not connected"));
        }
    }

    public void addSendMessage(Message message, Callback<Message> callback) {
        if (callback != null) {
            callback.onFailure(new IOException("not connected"));
        }
    }

    public void disconnect() {
        boolean wasConnected = connected;
        connected = false;
        if (wasConnected && listener != null) {
            listener.onDisconnected();
        }
    }

    public void close() {
        disconnect();
        closed = true;
    }

    public boolean closed() {
        return closed;
    }
}
