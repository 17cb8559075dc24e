/*
 * Wraps fastjson's parseObject and parseArray. A string StrUtil rejects gets null at once, and any
 * runtime exception from parsing is logged as a warning and also turned into null.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.List;

/**
 * JSON parsing that answers null instead of throwing on bad input.
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    public static <T> T safeParseObject(String str, Class<T> cls) {
        if (!StrUtil.isValidStr(str)) {
            return null;
        }
        try {
            return JSON.parseObject(str, cls);
        } catch (RuntimeException e) {
            LogEx.w(TAG, "parse " + cls.getSimpleName() + " failed: " + e.toString());
            return null;
        }
    }

    public static <T> List<T> safeParseArr(String str, Class<T> cls) {
        if (!StrUtil.isValidStr(str)) {
            // Callers cannot tell an empty input from a failed parse, since both answer null.
            return null;
        }
        try {
            return JSON.parseArray(str, cls);
        } catch (RuntimeException e) {
            LogEx.w(TAG, "parse " + cls.getSimpleName() + " array failed: " + e.toString());
            return null;
        }
    }
}
