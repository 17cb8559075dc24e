/*
 * Key-based read and write access to a JSON object, with typed getters that fall back to a default
 * when a key is missing. It also gives the object's keys, its size and its serialized text, and
 * binds the object to a class through fromJson.
 */
package com.youku.raptor.foundation.xjson.interfaces;

import java.util.Set;

/**
 * A JSON object whose opt getters never throw: missing keys give the default.
 */
public interface IXJsonObject {
    Object put(String key, Object val);

    Object get(String key);

    boolean has(String key);

    IXJsonObject optJSONObject(String key);

    IXJsonArray optJSONArray(String key);

    String optString(String key);

    String optString(String key, String defaultValue);

    int optInt(String key);

    int optInt(String key, int defaultValue);

    boolean optBoolean(String key);

    boolean optBoolean(String key, boolean defaultValue);

    double optDouble(String key);

    double optDouble(String key, double defaultValue);

    long optLong(String key);

    long optLong(String key, long defaultValue);

    Set<String> keySet();

    int length();

    String toJsonString();

    <T> T fromJson(Class<T> typeClass);
}
