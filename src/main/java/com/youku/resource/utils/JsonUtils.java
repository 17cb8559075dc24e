/*
 * Reads and writes values inside fastjson trees using dotted path keys such as
 * "user.info[0].name". It also wraps parsing and serialization so that failures give null, "" or
 * zero instead of throwing. Each path method uses parserKey to split off the part before the first
 * dot, reads an optional [n] from it with getArrayIndex and getArrayKey, steps one level into the
 * tree, and calls itself with the rest of the key. The typed getters all go through getStringValue
 * and parse its text, so a missing path and an unparsable value return the same default.
 */
package com.youku.resource.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 深度解析json
 *
 * 获取json中的某个值   eg: JsonUtils.getStringValueNotNull(json,"user.info[0].name")
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";
    /**
     * When true, safeToJson and safeToFormatJson serialize with fastjson; when false, both fall
     * back to the object's toString. It is a mutable public static, so changing it affects every
     * caller at once.
     */
    public static boolean TO_JSON_LOG = true;

    /**
     * 字符串为null、""
     */
    public static boolean isEmpty(String string) {
        return (string == null) || (string.length() == 0);
    }

    /**
     * 字符串只包含空白字符
     */
    public static boolean isBlank(String str) {
        // Unlike isEmpty, null gives false here; only a non-null string that trims to nothing
        // gives true.
        return str != null && isEmpty(str.trim());
    }

    /**
     * 判断字符串是"null"
     */
    public static boolean isNull(String jsonStr) {
        // Whitespace around the word is ignored, so " NULL " also counts.
        return jsonStr == null || "null".equalsIgnoreCase(jsonStr.trim());
    }

    public static boolean isNotEmpty(String string) {
        // Gate used by every parse and key helper: "   " passes, but the word null in any case
        // does not.
        return !isEmpty(string) && !isNull(string);
    }

    /**
     * 安全解析JSON字符串为JSON
     */
    public static JSONObject safeParseJsonToJSON(String text) {
        JSONObject jsonObject = null;
        // Empty or null-word text and any parse failure both return null, and the failure is
        // swallowed without a log.
        if (isNotEmpty(text)) {
            try {
                jsonObject = JSON.parseObject(text);
            } catch (Exception e) {
            }
        }
        return jsonObject;
    }

    /**
     * 安全解析JSON字符串为JSONArray
     */
    public static JSONArray safeParseJsonToJSONArray(String text) {
        JSONArray jsonArray = null;
        if (isNotEmpty(text)) {
            try {
                jsonArray = /*json是array数组*/JSON.parseArray(text);
            } catch (Exception e) {
            }
        }
        return jsonArray;
    }

    /**
     * 安全解析JSON字符串为实体类
     */
    public static <T> T safeParseJson(String text, Class<T> clazz) {
        // Unlike the other safe parsers, a failed bind prints its stack trace; empty or null-word
        // text returns null without trying.
        if (!isNotEmpty(text)) {
            return null;
        }
        T object = null;
        try {
            /*json是对象*/
            object = JSON.parseObject(text, clazz);
        } catch (Exception e) {
            object = null;
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 安全解析JSON字符串为实体类List
     */
    public static <T> List<T> safeParseJsonArray(String text, Class<T> clazz) {
        List<T> object = null;
        if (isNotEmpty(text)) {
            try {
                // Any failure, including text that is a single object rather than an array,
                // returns null silently.
                object = JSON.parseArray(text, clazz);
            } catch (Exception e) {
            }
        }
        return object;
    }

    /**
     * 安全转为JSON字符串
     */
    public static String safeToJson(Object obj) {
        // Null gives "" rather than "null"; a serialization exception also gives "", so callers
        // cannot tell the two cases apart.
        if (obj == null) {
            return "";
        }
        try {
            if (TO_JSON_LOG) {
                return JSONObject.toJSONString(obj);
            }
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 安全转为格式化的JSON字符串
     */
    public static String safeToFormatJson(Object obj) {
        if (obj == null) {
            return "";
        }
        if (TO_JSON_LOG) {
            try {
                // Re-parses the serialized text into a JSONObject or JSONArray and returns that
                // tree's toString. Text that starts with neither bracket, such as a serialized
                // number or string, is returned as it is.
                String jsonStr = safeToJson(obj);
                if (jsonStr.startsWith("{")) {
                    JSONObject json = JSON.parseObject(jsonStr);
                    return json.toString();
                }
                if (jsonStr.startsWith("[")) {
                    JSONArray jsonArr = JSON.parseArray(jsonStr);
                    return jsonArr.toString();
                }
                return jsonStr;
            } catch (JSONException e) {
                return "";
            }
        } else {
            return obj.toString();
        }
    }

    /**
     * 获取json的对象
     */
    public static <T> T getValue(JSON json, String key, Class<T> clazz) {
        T object = null;
        // Relies on getStringValue returning a nested object or array as JSON text, which is then
        // bound to clazz. A missing path skips the parse and gives null.
        String value = getStringValue(json, key);
        if (value != null) {
            try {
                object = JSON.parseObject(value, clazz);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return object;
    }

    /**
     * 获取json的List
     */
    public static <T> List<T> getListValue(JSON json, String key, Class<T> clazz) {
        List<T> list = null;
        // Same lookup as getValue, but the text must hold a JSON array; a parse failure is logged
        // and gives null.
        String value = getStringValue(json, key);
        if (value != null) {
            try {
                list = JSON.parseArray(value, clazz);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return list;
    }

    @NonNull
    public static String getStringValueNotNull(@Nullable JSON json, @Nullable String key) {
        String value = getStringValue(json, key);
        // Maps both a missing path and any lookup failure to "".
        return value == null ? "" : value;
    }

    /**
     * Walks the tree one key segment per call. Example: "user.info[0].name" splits into "user" and
     * "info[0].name"; the child object under "user" is then searched with "info[0].name", where
     * "info[0]" picks element 0 of the "info" array, and the last call reads "name". A missing
     * key, a child that is not a JSON node, or a bad index makes the walk return null; any
     * exception is logged and also gives null.
     */
    @Nullable
    public static String getStringValue(@Nullable JSON json, @Nullable String key) {
        if (json == null || key == null) {
            return null;
        }
        String value = null;
        try {
            // Only the ends of the whole key are trimmed; spaces around inner dots remain part of
            // the segment names.
            key = key.trim();
            String[] keys = parserKey(key);
            if (keys != null && keys.length > 0) {
                String currentKey = keys[0];/*正在进行解析的key*/
                // Used only to decide whether more path follows. "a." has no next key and "a..b"
                // has an empty one, so both treat "a" as the last segment.
                String nextKey = getNextKey(key);/*下一个key*/
                String otherKeys = keys.length >= 2 ? keys[1] : null;/*剩下的keys*/
                // -1 means no usable [n]. "a[x]" also gives -1 and is then looked up as the plain
                // field name "a[x]".
                int index = getArrayIndex(currentKey);/*是否存在数组*/
                if (isNotEmpty(nextKey)) {
                    if (index == -1) {/*不存在数组*/
                        if (json instanceof JSON) {
                            Object object = ((JSONObject) json).get(currentKey);
                            if (object instanceof JSON) {
                                return getStringValue((JSON) object, otherKeys);
                            }
                        }
                    } else {/*存在数组*/
                        // On a JSONObject, the name before "[" selects an array and the index
                        // selects an element of it. On a JSONArray, the name is ignored and the
                        // index applies to that array, so "[0].name" works on a top-level array.
                        currentKey = getArrayKey(currentKey);
                        Object object = null;
                        if (json instanceof JSONObject) {
                            object = ((JSONObject) json).getJSONArray(currentKey).get(index);
                        } else if (json instanceof JSONArray) {
                            object = ((JSONArray) json).get(index);
                        }
                        if (object instanceof JSON) {
                            return getStringValue((JSON) object, otherKeys);
                        }
                    }
                } else {
                    if (index == -1 && json instanceof JSONObject) {/*不存在数组*/
                        // A nested object or array comes back as its JSON text, and a missing
                        // field comes back as null.
                        return ((JSONObject) json).getString(currentKey);
                    } else {/*存在数组*/
                        currentKey = getArrayKey(currentKey);
                        if (json instanceof JSONObject) {
                            // A missing array or an out-of-range index throws and ends in the
                            // catch, so the result is null.
                            return ((JSONObject) json).getJSONArray(currentKey).getString(index);
                        } else if (json instanceof JSONArray) {
                            return ((JSONArray) json).getString(index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            value = null;
        }
        return value;
    }

    /**
     * Tries each key in order and returns the first lookup that is neither null nor "", skipping
     * empty keys. Example: keys ("title", "name"), with title missing and name holding "x", give
     * "x". Returns null if every key fails.
     */
    public static String getStringValue(@Nullable JSON json, String... keyArr) {
        String result = null;
        if (keyArr != null) {
            for (String key : keyArr) {
                if (!TextUtils.isEmpty(key)) {
                    result = getStringValue(json, key);
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 通过key设置值(复制json)
     */
    public static JSONObject setValueToCopy(@Nullable JSON json, @Nullable String key, @Nullable Object value) {
        // The copy is made by serializing json and parsing the text back as an object, so setValue
        // changes only the copy. If that round trip yields no JSONObject, null is returned and
        // nothing is set.
        JSONObject cloneJSON = null;
        if (json != null) {
            cloneJSON = safeParseJsonToJSON(json.toString());
            setValue(cloneJSON, key, value);
        }
        return cloneJSON;
    }

    /**
     * 通过key设置值
     */
    public static void setValue(@Nullable JSON json, @Nullable String key, @Nullable Object value) {
        // A null value is ignored, so this method cannot store JSON null. Unlike the getters, the
        // key is not trimmed here.
        if (json == null || key == null || value == null) {
            return;
        }
        try {
            String[] keys = parserKey(key);
            if (keys != null && keys.length > 0) {
                String currentKey = keys[0];/*正在进行解析的key*/
                String nextKey = getNextKey(key);/*下一个key*/
                String otherKeys = keys.length >= 2 ? keys[1] : null;/*剩下的keys*/
                int index = getArrayIndex(currentKey);/*是否存在数组*/
                // Only existing nodes are followed. If a middle segment is missing or is not a
                // JSON node, nothing is written and no error is raised.
                if (isNotEmpty(nextKey)) {
                    if (index == -1) {/*不存在数组*/
                        if (json instanceof JSONObject) {
                            Object object = ((JSONObject) json).get(currentKey);
                            if (object instanceof JSON) {
                                setValue((JSON) object, otherKeys, value);
                            }
                        }
                    } else {/*存在数组*/
                        currentKey = getArrayKey(currentKey);
                        Object object = null;
                        if (json instanceof JSONObject) {
                            object = ((JSONObject) json).getJSONArray(currentKey).get(index);
                        } else if (json instanceof JSONArray) {
                            object = ((JSONArray) json).get(index);
                        }
                        if (object instanceof JSON) {
                            setValue((JSON) object, otherKeys, value);
                        }
                    }
                } else {
                    // At a plain last segment, put adds the field or replaces its old value.
                    if (index == -1 && json instanceof JSONObject) {/*不存在数组*/
                        ((JSONObject) json).put(currentKey, value);
                    } else {/*存在数组*/
                        // At an indexed last segment the value replaces the element at that index.
                        // Setting "a[1]" on [x, y] gives [x, value]. An index outside the array is
                        // left to JSONArray.set; any exception is only logged.
                        currentKey = getArrayKey(currentKey);
                        if (json instanceof JSONObject) {
                            ((JSONObject) json).getJSONArray(currentKey).set(index, value);
                        } else if (json instanceof JSONArray) {
                            ((JSONArray) json).set(index, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Only text equal to "true", ignoring case, gives true; a missing path, "1" or "yes" all give
     * false.
     */
    public static boolean getBooleanValue(@Nullable JSON json, @Nullable String key) {
        String value = getStringValue(json, key);
        return "true".equalsIgnoreCase(value);
    }

    /**
     * Missing paths and text that Integer.parseInt rejects both give 0. For example, "3.5" or a
     * number beyond the int range gives 0, not a truncated value.
     */
    public static int getIntValue(@Nullable JSON json, @Nullable String key) {
        int value = 0;
        String str = getStringValue(json, key);
        if (str != null) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                value = 0;
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    /**
     * Takes the first key whose lookup is non-empty and parses it like the single-key version. It
     * does not move on to later keys if that text is not an integer.
     */
    public static int getIntValue(@Nullable JSON json, @Nullable String... keyArr) {
        int value = 0;
        String str = getStringValue(json, keyArr);
        if (str != null) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                value = 0;
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    public static long getLongValue(@Nullable JSON json, @Nullable String key) {
        long value = 0;
        String str = getStringValue(json, key);
        if (str != null) {
            try {
                value = Long.parseLong(str);
            } catch (NumberFormatException e) {
                value = 0L;
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    /**
     * Float.parseFloat also accepts forms such as "1e3" and "NaN", so these do not fall back to 0.
     */
    public static float getFloatValue(@Nullable JSON json, @Nullable String key) {
        float value = 0;
        String str = getStringValue(json, key);
        if (str != null) {
            try {
                value = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                value = 0f;
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    public static double getDoubleValue(@Nullable JSON json, @Nullable String key) {
        double value = 0;
        String str = getStringValue(json, key);
        if (str != null) {
            try {
                value = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                value = 0d;
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    /**
     * Same segment walk as getStringValue, but the last step fetches a JSONObject; an exception
     * along the way is logged and gives null.
     */
    @Nullable
    public static JSONObject getJSONObjectValue(@Nullable JSON json, @Nullable String key) {
        if (json == null || key == null) {
            return null;
        }
        JSONObject value = null;
        try {
            key = key.trim();
            String[] keys = parserKey(key);
            if (keys != null && keys.length > 0) {
                String currentKey = keys[0];/*正在进行解析的key*/
                String nextKey = getNextKey(key);/*下一个key*/
                String otherKeys = keys.length >= 2 ? keys[1] : null;/*剩下的keys*/
                int index = getArrayIndex(currentKey);/*是否存在数组*/
                if (isNotEmpty(nextKey)) {
                    if (index == -1) {/*不存在数组*/
                        if (json instanceof JSON) {
                            Object object = ((JSONObject) json).get(currentKey);
                            if (object instanceof JSON) {
                                return getJSONObjectValue((JSON) object, otherKeys);
                            }
                        }
                    } else {/*存在数组*/
                        currentKey = getArrayKey(currentKey);
                        Object object = null;
                        if (json instanceof JSONObject) {
                            object = ((JSONObject) json).getJSONArray(currentKey).get(index);
                        } else if (json instanceof JSONArray) {
                            object = ((JSONArray) json).get(index);
                        }
                        if (object instanceof JSON) {
                            return getJSONObjectValue((JSON) object, otherKeys);
                        }
                    }
                } else {
                    if (index == -1 && json instanceof JSONObject) {/*不存在数组*/
                        return ((JSONObject) json).getJSONObject(currentKey);
                    } else {/*存在数组*/
                        currentKey = getArrayKey(currentKey);
                        if (json instanceof JSONObject) {
                            return ((JSONObject) json).getJSONArray(currentKey).getJSONObject(index);
                        } else if (json instanceof JSONArray) {
                            return ((JSONArray) json).getJSONObject(index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            value = null;
        }
        return value;
    }

    /**
     * A missing value yields a new empty JSONObject that is not attached to json, so writing into
     * it leaves json unchanged.
     */
    public static JSONObject getJSONObjectValueNotNull(@Nullable JSON json, @Nullable String key) {
        JSONObject jsonObject = getJSONObjectValue(json, key);
        return jsonObject == null ? new JSONObject() : jsonObject;
    }

    /**
     * Same walk as getJSONObjectValue. For an indexed last segment, the element itself must be an
     * array, as in "grid[0]" on {"grid":[[1,2],[3]]}, which gives [1,2].
     */
    @Nullable
    public static JSONArray getJSONArrayValue(@Nullable JSON json, @Nullable String key) {
        if (json == null || key == null) {
            return null;
        }
        JSONArray value = null;
        try {
            key = key.trim();
            String[] keys = parserKey(key);
            if (keys != null && keys.length > 0) {
                String currentKey = keys[0];/*正在进行解析的key*/
                String nextKey = getNextKey(key);/*下一个key*/
                String otherKeys = keys.length >= 2 ? keys[1] : null;/*剩下的keys*/
                int index = getArrayIndex(currentKey);/*是否存在数组*/
                if (isNotEmpty(nextKey)) {
                    if (index == -1) {/*不存在数组*/
                        if (json instanceof JSON) {
                            Object object = ((JSONObject) json).get(currentKey);
                            if (object instanceof JSON) {
                                return getJSONArrayValue((JSON) object, otherKeys);
                            }
                        }
                    } else {/*存在数组*/
                        currentKey = getArrayKey(currentKey);
                        Object object = null;
                        if (json instanceof JSONObject) {
                            object = ((JSONObject) json).getJSONArray(currentKey).get(index);
                        } else if (json instanceof JSONArray) {
                            object = ((JSONArray) json).get(index);
                        }
                        if (object instanceof JSON) {
                            return getJSONArrayValue((JSON) object, otherKeys);
                        }
                    }
                } else {
                    if (index == -1 && json instanceof JSONObject) {/*不存在数组*/
                        return ((JSONObject) json).getJSONArray(currentKey);
                    } else {/*存在数组*/
                        currentKey = getArrayKey(currentKey);
                        if (json instanceof JSONObject) {
                            return ((JSONObject) json).getJSONArray(currentKey).getJSONArray(index);
                        } else if (json instanceof JSONArray) {
                            return ((JSONArray) json).getJSONArray(index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            value = null;
        }
        return value;
    }

    /**
     * As with getJSONObjectValueNotNull, the empty array returned for a missing value is detached
     * from json.
     */
    @NonNull
    public static JSONArray getJSONArrayValueNotNull(@Nullable JSON json, @Nullable String key) {
        JSONArray jsonObject = getJSONArrayValue(json, key);
        return jsonObject == null ? new JSONArray() : jsonObject;
    }

    /**
     * 用前面字符到第一个"."之间的字符作为本次的key
     */
    private static String[] parserKey(String key) {
        // Splits at the first dot only: "a.b.c" gives ["a", "b.c"], "a." gives ["a"], and "abc"
        // gives ["abc"]. An empty or null-word key gives null, which every caller treats as no
        // path.
        String[] keys = null;
        if (isNotEmpty(key)) {
            int index = key.indexOf(".");
            if (index == -1) {
                /*key不包含"."*/
                keys = new String[]{key};
            } else {
                int keyIndex = index + 1;/*第一个"."之后的位置*/
                if (keyIndex < key.length()) {/*"."之后还有字符*/
                    keys = new String[2];
                    keys[0] = key.substring(0, index);
                    keys[1] = key.substring(keyIndex);
                } else {
                    keys = new String[1];
                    keys[0] = key.substring(0, index);
                }
            }
        }
        return keys;
    }

    /**
     * 取第一个"."和第二个"."之间的key
     */
    private static String getNextKey(String key) {
        String nextKey = null;
        if (isNotEmpty(key)) {
            // split takes a regex, so the dot is escaped; trailing empty parts are dropped, which
            // is why "a." has no next key.
            String[] keys = key.split("\\.");
            if (keys.length > 1) {
                nextKey = keys[1];
            }
        }
        return nextKey;
    }

    /**
     * Compiled on first use and reused afterwards.
     */
    private static Pattern sArrayPattern;

    /**
     * 获取下标
     */
    private static int getArrayIndex(String key) {
        int index = -1;
        if (isNotEmpty(key)) {
            try {
                if (key.contains("[")) {
                    if (sArrayPattern == null) {
                        // Lookbehind and lookahead keep only the text between the first "[" and
                        // the next "]", so "info[12]" gives 12. Later brackets, as in "m[1][2]",
                        // are ignored.
                        sArrayPattern = Pattern.compile("(?<=\\[)(.+?)(?=\\])");
                    }
                    Matcher matcher = sArrayPattern.matcher(key);
                    if (matcher.find()) {
                        index = Integer.parseInt(matcher.group());
                    }
                }
            } catch (Exception e) {
                // Non-numeric text between brackets lands here, and the index stays -1.
                Log.d("VipJsonUtils", "getArrayIndex: key = " + key);
            }
        }
        return index;
    }

    /**
     * 获取不带下标的key。比如：获取data[0]的data
     */
    private static String getArrayKey(String key) {
        String subKey = "";
        // Without a "[" the result is "", so a bare name never doubles as an array name.
        if (isNotEmpty(key)) {
            int charIndex = key.indexOf("[");
            if (charIndex < 0) {
                return "";
            }
            subKey = key.substring(0, charIndex);
        }
        return subKey;
    }

}
