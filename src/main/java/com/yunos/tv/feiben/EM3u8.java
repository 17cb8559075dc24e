/*
 * Holds the m3u8 facts and can be built from one JSON value that is either embedded JSON text or a
 * plain address. The JsonElement constructor parses the text. An object is mapped by Gson into a
 * temporary EM3u8 whose fields are copied over; anything else leaves only m3u8Url set.
 */
package com.yunos.tv.feiben;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * The m3u8 facts that let a programme start playing before its full play info arrives.
 */
public class EM3u8 implements Serializable {
    public String m3u8Url;
    public String vid;
    public String drmType;
    public String firstTsUrl;
    public String lastPlayTsUrl;
    public String openingTsUrl;
    public String streamType;
    public String resultCode;
    public String encryptRServer;
    public String r1;
    public String copyrightKey;
    public int showCategory;
    public long head;
    public int width;
    public int height;

    public EM3u8() {
    }

    /**
     * From a bare JSON value: text holding a JSON object is read field by field, any other text is
     * taken as the m3u8 address.
     */
    public EM3u8(JsonElement json) {
        // Objects, arrays and JSON null leave every field at its default rather than raising an
        // error.
        if (json == null || !json.isJsonPrimitive()) {
            return;
        }
        String text = json.getAsString();
        try {
            // Number text also parses, but to a primitive, so it falls through as the address:
            // "42" gives m3u8Url "42".
            JsonElement parsed = new JsonParser().parse(text);
            if (parsed.isJsonObject()) {
                // A new field must also be added to this copy list, or it stays at its default
                // when built from text.
                EM3u8 o = new Gson().fromJson((JsonObject) parsed, EM3u8.class);
                m3u8Url = o.m3u8Url;
                vid = o.vid;
                drmType = o.drmType;
                firstTsUrl = o.firstTsUrl;
                lastPlayTsUrl = o.lastPlayTsUrl;
                openingTsUrl = o.openingTsUrl;
                streamType = o.streamType;
                resultCode = o.resultCode;
                encryptRServer = o.encryptRServer;
                r1 = o.r1;
                copyrightKey = o.copyrightKey;
                showCategory = o.showCategory;
                head = o.head;
                width = o.width;
                height = o.height;
                return;
            }
        } catch (RuntimeException ignored) {
            // not json: an address
        }
        m3u8Url = text;
    }
}
