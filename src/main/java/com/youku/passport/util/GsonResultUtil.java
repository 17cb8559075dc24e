/*
 * Turns JSON into CommonResult wrappers whose payload type is supplied at run time, and turns
 * objects back into JSON. Each method catches any Throwable, prints its stack trace and returns
 * null instead of throwing.
 */
package com.youku.passport.util;

import com.google.gson.Gson;
import com.youku.passport.libs.ParameterizedTypeWrapper;
import com.youku.passport.result.CommonResult;

import java.lang.reflect.Type;
import java.util.List;

public class GsonResultUtil {
    public static <T> CommonResult<T> fromJsonObject(String json, Class<T> clazz) {
        CommonResult<T> rt = null;
        try {
            // Gson needs the full generic type to fill the payload, so a wrapper type for
            // CommonResult with clazz as its single argument is built here.
            ParameterizedTypeWrapper type = new ParameterizedTypeWrapper(CommonResult.class, new Class[]{clazz});
            Gson gson = new Gson();
            rt = gson.fromJson(json, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return rt;
    }

    public static <T> CommonResult<List<T>> fromJsonArray(String json, Class<T> clazz) {
        CommonResult<List<T>> rt = null;
        try {
            // The types are nested in two steps, first List of clazz and then CommonResult of that
            // list; for example, clazz User yields CommonResult<List<User>>.
            ParameterizedTypeWrapper listType = new ParameterizedTypeWrapper(
                    List.class, new Class[]{clazz});
            ParameterizedTypeWrapper type = new ParameterizedTypeWrapper(
                    CommonResult.class, new Type[]{listType});

            Gson gson = new Gson();
            rt = gson.fromJson(json, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rt;
    }

    public static String toJson(Object obj) {
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(obj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

}
