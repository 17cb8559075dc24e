/*
 * Wraps one private SharedPreferences file, chosen by name at construction, with typed getters and
 * setters. The put methods with two arguments make an editor, write one key and commit
 * synchronously, returning whether the write succeeded. The overloads with a commit flag either
 * commit or apply asynchronously and report nothing. putKeyValue and getKeyValue pick the typed
 * method from the value's runtime class or from a requested class.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 获得和设置Sharedpreference的值
 */
public class SharePreferenceUtil {
    private SharedPreferences settings;

    /**
     * 构造函数
     * @param context
     * @param name
     */
    public SharePreferenceUtil(Context context, String name) {
        // MODE_PRIVATE limits the file to this app. Instances made with the same name read and
        // write the same file.
        settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // 得到 String 类型的 SharedPreferences
    public String getStringValue(String key, String defValue) {
        // Each getter returns the default when the key is missing. Reading a key that was stored
        // under another type throws ClassCastException.
        return settings.getString(key, defValue);
    }

    // 得到 Boolean 类型的 SharedPreferences
    public boolean getBooleanValue(String key, boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    // 得到 Float 类型的 SharedPreferences
    public float getFloatValue(String key, float defValue) {
        return settings.getFloat(key, defValue);
    }

    // 得到 int 类型的 SharedPreferences
    public int getIntValue(String key, int defautlValue) {
        return settings.getInt(key, defautlValue);
    }

    // 得到 long 类型的 SharedPreferences
    public long getLongValue(String key, long defautlValue) {
        return settings.getLong(key, defautlValue);
    }

    // 保存 boolean 类型的数据到 SharedPref中
    public boolean putBoolean(String key, boolean data) {
        // commit writes to storage before returning and gives false if the write failed.
        return settings.edit().putBoolean(key, data).commit();
    }

    // 保存 String 类型的数据到 SharedPref中
    public boolean putString(String key, String data) {
        return settings.edit().putString(key, data).commit();
    }

    // 保存 Float 类型的数据到 SharedPref中
    public boolean putFloat(String key, float f) {
        return settings.edit().putFloat(key, f).commit();
    }

    // 保存 long 类型的数据到 SharedPref中
    public boolean putLong(String key, long f) {
        return settings.edit().putLong(key, f).commit();
    }

    // 保存 int 类型的数据到 SharedPref中
    public boolean putInt(String key, int i) {
        return settings.edit().putInt(key, i).commit();
    }

    public void putBoolean(String key, boolean value, boolean commit) {
        if (commit) {
            settings.edit().putBoolean(key, value).commit();
        } else {
            // apply updates the in-memory values at once, writes to disk in the background and
            // reports no result.
            settings.edit().putBoolean(key, value).apply();
        }
    }

    public void putString(String key, String value, boolean commit) {
        if (commit) {
            settings.edit().putString(key, value).commit();
        } else {
            settings.edit().putString(key, value).apply();
        }
    }

    public void putFloat(String key, float value, boolean commit) {
        if (commit) {
            settings.edit().putFloat(key, value).commit();
        } else {
            settings.edit().putFloat(key, value).apply();
        }
    }

    public void putLong(String key, long value, boolean commit) {
        if (commit) {
            settings.edit().putLong(key, value).commit();
        } else {
            settings.edit().putLong(key, value).apply();
        }
    }

    public void putInt(String key, int i, boolean commit) {
        if (commit) {
            settings.edit().putInt(key, i).commit();
        } else {
            settings.edit().putInt(key, i).apply();
        }
    }

    public Map getAll() {
        // The returned map keeps each value in its stored type.
        return settings.getAll();
    }

    public boolean contains(String key) {
        return settings.contains(key);
    }

    public boolean delete(String key) {
        // Removes one key and returns the commit result, which is also true when the key was
        // absent.
        return settings.edit().remove(key).commit();
    }

    public boolean clear() {
        // Removes every key in this file, not just those written through this class.
        return settings.edit().clear().commit();
    }

    /**
     * 按值的类型保存数据
     * @param key
     * @param value
     */
    public void putKeyValue(String key, Object value) {
        // Values of any other type, such as Double or null, are ignored without notice.
        if (value instanceof Integer) {
            putInt(key, ((Integer) value).intValue());
        } else if (value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Long) {
            putLong(key, ((Long) value).longValue());
        } else if (value instanceof Boolean) {
            putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            putFloat(key, ((Float) value).floatValue());
        }
    }

    /**
     * 按指定类型获得数据
     * @param key
     * @param clazz
     * @return
     */
    public Object getKeyValue(String key, Class clazz) {
        // Missing keys give fixed defaults: false, 0, "", 0L or 0.0f. Any other class returns null
        // without reading. The result is boxed, so it can be cast back to the requested class.
        if (clazz == Boolean.class) {
            return getBooleanValue(key, false);
        } else if (clazz == Integer.class) {
            return getIntValue(key, 0);
        } else if (clazz == String.class) {
            return getStringValue(key, "");
        } else if (clazz == Long.class) {
            return getLongValue(key, 0l);
        } else if (clazz == Float.class) {
            return getFloatValue(key, 0.0f);
        } else {
            return null;
        }
    }

}
