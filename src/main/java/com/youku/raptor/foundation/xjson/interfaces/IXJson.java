/*
 * Converts objects to and from JSON text, and parses text into an IXJsonObject.
 */
package com.youku.raptor.foundation.xjson.interfaces;

/**
 * JSON conversion used by the raptor context.
 */
public interface IXJson {
    String toJson(Object object);

    <T> T fromJson(String json, Class<T> typeClass);

    IXJsonObject parseObject(String json);
}
