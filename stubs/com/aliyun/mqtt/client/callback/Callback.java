// Stub: stand-in for the maker's Aliyun MQTT client SDK (not served). Outcome of an asynchronous client call.
package com.aliyun.mqtt.client.callback;

public interface Callback<T> {
    void onSuccess(T value);

    void onFailure(Throwable value);
}
