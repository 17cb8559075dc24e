/*
 * Builds a promotion from either an org.json object or a streaming Gson reader, and the two paths
 * differ on absent keys. The JSONObject constructor fills type and desc with "" and price with 0,
 * while readFromReader leaves absent or null values at null and 0. readFromReader never throws;
 * any read or number error gives null.
 */
package com.yunos.tv.entity;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * A promotion attached to a price.
 */
public class PromInfo implements Serializable {
    public String type;
    public String desc;
    public long price;

    public PromInfo() {
    }

    public PromInfo(JSONObject json) {
        // A null object leaves every field at its default: null texts and price 0.
        if (json != null) {
            type = json.optString("type", "");
            desc = json.optString("desc", "");
            price = json.optLong("price", 0);
        }
    }

    /** Reads one promotion object; null for a JSON null or when reading fails. */
    public static PromInfo readFromReader(JsonReader reader) {
        try {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            PromInfo info = new PromInfo();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                if ("type".equals(name)) {
                    info.type = reader.nextString();
                } else if ("desc".equals(name)) {
                    info.desc = reader.nextString();
                } else if ("price".equals(name)) {
                    // nextLong also takes a numeric string such as "12"; a value like "12.5"
                    // throws NumberFormatException, and the catch below turns that into null.
                    info.price = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return info;
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            return null;
        }
    }
}
