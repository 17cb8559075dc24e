/*
 * Serializes and parses JSON through the shared Gson instance, letting IXJsonObject values render
 * themselves.
 */
package com.youku.raptor.foundation.xjson.impl;

import com.youku.raptor.foundation.xjson.interfaces.IXJson;
import com.youku.raptor.foundation.xjson.interfaces.IXJsonObject;

/**
 * Gson-backed IXJson; getGlobalInstance is the shared one.
 */
public class XJson implements IXJson {
    private static final XJson sGlobal = new XJson();

    public static XJson getGlobalInstance() {
        return sGlobal;
    }

    @Override
    public String toJson(Object object) {
        // Objects that already wrap JSON return their own text, instead of Gson reflecting over
        // the wrapper's fields.
        if (object instanceof IXJsonObject) {
            return ((IXJsonObject) object).toJsonString();
        }
        return XJsonGson.gson.toJson(object);
    }

    @Override
    public <T> T fromJson(String json, Class<T> typeClass) {
        // Gson returns null for null input.
        return XJsonGson.gson.fromJson(json, typeClass);
    }

    @Override
    public IXJsonObject parseObject(String json) {
        return new XJsonObjectGson(json);
    }
}
