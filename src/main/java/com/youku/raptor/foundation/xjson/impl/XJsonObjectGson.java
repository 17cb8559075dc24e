/*
 * Wraps a Gson JsonObject behind IXJsonObject, built empty, parsed from a JSON string, or wrapped
 * around an existing node, and every read and write goes to that one element. Primitive values are
 * stored as Gson primitives, and other values become trees through the gson held by XJsonGson.
 * Nested objects and arrays come back as new wrappers over the same Gson nodes. A null element
 * makes each method return its default instead of failing.
 */
package com.youku.raptor.foundation.xjson.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youku.raptor.foundation.xjson.interfaces.IXJsonArray;
import com.youku.raptor.foundation.xjson.interfaces.IXJsonObject;

import java.io.Serializable;
import java.util.Set;

public class XJsonObjectGson implements IXJsonObject, Serializable {
    /**
     * Null only when the package constructor receives null, for example from optJSONObject on an
     * absent key; every method checks it first.
     */
    JsonObject element;

    /**
     * 默认构造
     */
    public XJsonObjectGson() {
        element = new JsonObject();
    }

    public XJsonObjectGson(String content) {
        // Gson throws on malformed text, and getAsJsonObject throws IllegalStateException when the
        // top level is an array such as [1,2] rather than an object.
        element = new JsonParser().parse(content).getAsJsonObject();
    }

    /**
     * 包内构造
     * @param element 内部元素
     */
    XJsonObjectGson(JsonObject element) {
        // Shares the node, so changes made through this wrapper show in the tree it came from.
        this.element = element;
    }

    @Override
    public Object put(String key, Object val) {
        if (element == null) {
            return null;
        }

        // Characters, strings, booleans and numbers become JSON primitives; anything else,
        // including null, goes through toJsonTree, so a map becomes a nested object and null
        // becomes JSON null.
        if (val instanceof Character) {
            element.addProperty(key, (Character) val);
        } else if (val instanceof String) {
            element.addProperty(key, (String) val);
        } else if (val instanceof Boolean) {
            element.addProperty(key, (Boolean) val);
        } else if (val instanceof Number) {
            element.addProperty(key, (Number) val);
        } else {
            JsonElement child = XJsonGson.gson.toJsonTree(val);// 嵌套处理
            element.add(key, child);
        }
        // Returns the underlying JsonObject itself, not the value previously stored under the key.
        return this.element;
    }

    @Override
    public Object get(String key) {
        if (element == null) {
            return null;
        }
        return element.get(key);
    }

    @Override
    public boolean has(String key) {
        if (element == null) {
            return false;
        }
        return element.has(key);
    }

    @Override
    public XJsonObjectGson optJSONObject(String key) {
        if (element == null) {
            return null;
        }
        // Gson gives null for an absent key, which yields a wrapper over null whose getters all
        // return defaults; a key holding a non-object value fails the cast.
        JsonObject retObj = element.getAsJsonObject(key);
        return new XJsonObjectGson(retObj);
    }

    @Override
    public IXJsonArray optJSONArray(String key) {
        if (element == null) {
            return null;
        }
        JsonArray retObj = element.getAsJsonArray(key);
        return new XJsonArrayGson(retObj);
    }

    @Override
    public String optString(String key) {
        if (element == null) {
            return "";
        }
        return optString(key, "");
    }

    @Override
    public String optString(String key, String defaultValue) {
        if (element == null) {
            return defaultValue;
        }
        JsonElement retObj = element.get(key);
        // An absent key falls back to defaultValue; a present primitive is read as text, so a
        // stored number 5 comes back as "5".
        String ret = retObj != null ? retObj.getAsString() : null;
        return ret == null ? defaultValue : ret;
    }

    @Override
    public int optInt(String key) {
        return optInt(key, 0);
    }

    @Override
    public int optInt(String key, int defaultValue) {
        if (element == null) {
            return defaultValue;
        }
        JsonElement retObj = element.get(key);
        // Only an absent key gives defaultValue; a present value is converted by Gson, so the
        // string "42" yields 42.
        Integer ret = retObj != null ? retObj.getAsInt() : null;
        return ret != null ? ret : defaultValue;
    }

    @Override
    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    @Override
    public boolean optBoolean(String key, boolean defaultValue) {
        if (element == null) {
            return defaultValue;
        }
        JsonElement retObj = element.get(key);
        Boolean ret = retObj != null ? retObj.getAsBoolean() : null;
        return ret != null ? ret : defaultValue;
    }

    @Override
    public double optDouble(String key) {
        // NaN is the fallback here, unlike the zero used by optInt and optLong, so Double.isNaN
        // separates an absent key from a stored 0.
        return optDouble(key, Double.NaN);
    }

    @Override
    public double optDouble(String key, double defaultValue) {
        if (element == null) {
            return defaultValue;
        }
        JsonElement retObj = element.get(key);
        Double ret = retObj != null ? retObj.getAsDouble() : null;
        return ret != null ? ret : defaultValue;
    }

    @Override
    public long optLong(String key) {
        return optLong(key, 0l);
    }

    @Override
    public long optLong(String key, long defaultValue) {
        if (element == null) {
            return defaultValue;
        }
        JsonElement retObj = element.get(key);
        Long ret = retObj != null ? retObj.getAsLong() : null;
        return ret != null ? ret : defaultValue;
    }

    @Override
    public Set<String> keySet() {
        if (element == null) {
            return null;
        }
        return element.keySet();
    }

    @Override
    public int length() {
        if (element == null) {
            return 0;
        }
        return element.size();
    }

    @Override
    public String toJsonString() {
        if (element == null) {
            return "";
        }
        return element.toString();
    }

    @Override
    public <T> T fromJson(Class<T> typeClass) {
        if (element == null)
            return null;
        // Serializes the element back to text and lets Gson bind it to typeClass.
        return XJsonGson.gson.fromJson(element.toString(), typeClass);
    }
}
