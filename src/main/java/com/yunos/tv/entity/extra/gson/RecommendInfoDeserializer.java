/*
 * Gson adapter that reads a RecommendInfo field by field. It takes the id from the first of "id",
 * "programId" and "showId" that holds a primitive value. A key that is missing, null, an object or
 * an array gives null rather than an error.
 */
package com.yunos.tv.entity.extra.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.yunos.tv.entity.extra.RecommendInfo;

import java.lang.reflect.Type;

/**
 * Reads a RecommendInfo; the id may come as "id", "programId" or "showId", as text or number.
 */
public class RecommendInfoDeserializer implements JsonDeserializer<RecommendInfo> {

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // getAsString turns numbers and booleans into text, so 12345 becomes "12345"; objects and
        // arrays are excluded because getAsString would throw on them.
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    @Override
    public RecommendInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject o = json.getAsJsonObject();
        RecommendInfo info = new RecommendInfo();
        info.id = str(o, "id");
        if (info.id == null) {
            info.id = str(o, "programId");
        }
        if (info.id == null) {
            info.id = str(o, "showId");
        }
        info.name = str(o, "name");
        info.picUrl = str(o, "picUrl");
        info.recReason = str(o, "recReason");
        return info;
    }
}
