/*
 * Builds one shared Gson set up for the feiben entities and uses it to unwrap the data payload of
 * a Result<EFeiBen> JSON reply. getGson builds lazily: the static field initializer calls it while
 * the field is still null, so the instance is built when the class loads and reused after that.
 * RecommendInfo uses its own deserializer, dates parse as yyyy-MM-dd, and EM3u8 accepts either a
 * bare primitive or a full JSON object.
 */
package com.yunos.tv.feiben;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.yunos.tv.entity.Result;
import com.yunos.tv.entity.extra.RecommendInfo;
import com.yunos.tv.entity.extra.gson.RecommendInfoDeserializer;

import java.lang.reflect.Type;

public class DataParser {

    private static final String TAG = "DataParser";

    public static Gson gson = getGson();

    public static Gson getGson() {
        if (null == gson) {
            GsonBuilder gb = new GsonBuilder();
            gb.registerTypeAdapter(RecommendInfo.class,
                    new RecommendInfoDeserializer());
            gb.setDateFormat("yyyy-MM-dd");
            // Created before the EM3u8 adapter is registered, so object-form EM3u8 values are
            // bound by plain reflection instead of re-entering the adapter below and recursing.
            final Gson objectGson = gb.create();
            gb.registerTypeAdapter(EM3u8.class, new JsonDeserializer<EM3u8>() {

                @Override
                public EM3u8 deserialize(JsonElement json, Type typeOfT,
                        JsonDeserializationContext context)
                        throws JsonParseException {
                    // A primitive such as a string is wrapped by the EM3u8 constructor, and a JSON
                    // object is bound field by field; arrays and JSON null fall through to null.
                    if (null != json) {
                        if (json.isJsonPrimitive()) {
                            return new EM3u8(json);
                        } else if (json.isJsonObject()) {
                            return objectGson.fromJson(json, typeOfT);
                        }
                    }

                    return null;
                }
            });
            gson = gb.create();
        }

        return gson;
    }

    /**
     * 解析fastPlay Result结果
     */
    public static EFeiBen getDataFromResultJson(String hisFeiBenResultJson) {
        // Null or empty input, a reply without data, and any parse exception all return null; a
        // parse exception is also logged as a warning.
        try {
            if (!TextUtils.isEmpty(hisFeiBenResultJson)) {

                Type resultType = new TypeToken<Result<EFeiBen>>() {
                }.getType();

                Result<EFeiBen> result = getGson().fromJson(hisFeiBenResultJson, resultType);
                if (null != result && null != result.data) {
                    return result.data;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getDataFromResultJson, failed: ", e);
        }

        return null;
    }
}
