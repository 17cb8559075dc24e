/*
 * Gives index-based access to a Gson JsonArray without exceptions, wrapping nested objects in a
 * new XJsonObjectGson on each call.
 */
package com.youku.raptor.foundation.xjson.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.youku.raptor.foundation.xjson.interfaces.IXJsonArray;
import com.youku.raptor.foundation.xjson.interfaces.IXJsonObject;

import java.io.Serializable;

/**
 * Wraps a Gson JsonArray behind IXJsonArray; a wrapper around null acts as an empty array.
 */
public class XJsonArrayGson implements IXJsonArray, Serializable {
    /**
     * May be null; every method checks it directly or through length().
     */
    JsonArray element;

    XJsonArrayGson(JsonArray element) {
        this.element = element;
    }

    @Override
    public int length() {
        return element == null ? 0 : element.size();
    }

    @Override
    public Object get(int index) {
        // Also covers a null array, since length() is 0 then; a bad index gives null instead of
        // Gson's exception.
        if (index < 0 || index >= length()) {
            return null;
        }
        return element.get(index);
    }

    @Override
    public IXJsonObject optJSONObject(int index) {
        Object e = get(index);
        if (e instanceof JsonElement && ((JsonElement) e).isJsonObject()) {
            // Arrays, primitives and JSON null elements give null here.
            return new XJsonObjectGson(((JsonElement) e).getAsJsonObject());
        }
        return null;
    }

    @Override
    public String optString(int index) {
        Object e = get(index);
        if (e instanceof JsonElement && ((JsonElement) e).isJsonPrimitive()) {
            return ((JsonElement) e).getAsString();
        }
        // A missing index gives an empty string; an array, object or JSON null element gives its
        // JSON text, so JSON null gives the text null.
        return e == null ? "" : e.toString();
    }

    @Override
    public String toJsonString() {
        return element == null ? "" : element.toString();
    }
}
