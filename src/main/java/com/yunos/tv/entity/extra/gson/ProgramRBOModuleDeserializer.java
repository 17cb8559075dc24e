/*
 * Gson adapter that builds a ProgramRBOModule from a JSON object. It accepts either of two keys
 * for the type and keeps "data" as the raw tree.
 */
package com.yunos.tv.entity.extra.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.yunos.tv.entity.ProgramRBOModule;

import java.lang.reflect.Type;

/**
 * Reads a detail-page module: "type" (or "moduleType") and its "data" kept as raw JSON.
 */
public class ProgramRBOModuleDeserializer implements JsonDeserializer<ProgramRBOModule> {

    @Override
    public ProgramRBOModule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Non-object input, such as an array or a string, gives null rather than an error.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject o = json.getAsJsonObject();
        ProgramRBOModule module = new ProgramRBOModule();
        // "type" wins when present, even when its value is JSON null, which then gives a null type
        // even if "moduleType" is set.
        JsonElement type = o.has("type") ? o.get("type") : o.get("moduleType");
        // An object or array as the type value makes getAsString throw.
        module.type = type == null || type.isJsonNull() ? null : type.getAsString();
        module.data = o.get("data");
        return module;
    }
}
