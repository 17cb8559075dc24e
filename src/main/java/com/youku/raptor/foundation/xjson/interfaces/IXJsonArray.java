/*
 * Index-based read access to a JSON array, plus its length and its serialized text.
 */
package com.youku.raptor.foundation.xjson.interfaces;

/**
 * A JSON array whose opt getters never throw: an index out of range gives the default.
 */
public interface IXJsonArray {
    int length();

    Object get(int index);

    IXJsonObject optJSONObject(int index);

    String optString(int index);

    String toJsonString();
}
