// Stub: stand-in for the maker's key-value store provider (not served): each name is a
// SharedPreferences file of the running app.
package com.youku.middlewareservice.provider.kvdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

public class HighPerfSPProviderProxy {

    private static SharedPreferences sp(String name) {
        Context context = AppInfoProviderProxy.getAppContext();
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String name, String key, String def) {
        SharedPreferences sp = sp(name);
        return sp == null ? def : sp.getString(key, def);
    }

    public static int getInt(String name, String key, int def) {
        SharedPreferences sp = sp(name);
        return sp == null ? def : sp.getInt(key, def);
    }

    public static long getLong(String name, String key, long def) {
        SharedPreferences sp = sp(name);
        return sp == null ? def : sp.getLong(key, def);
    }

    public static boolean getBoolean(String name, String key, boolean def) {
        SharedPreferences sp = sp(name);
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public static void putString(String name, String key, String value) {
        SharedPreferences sp = sp(name);
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    public static void putInt(String name, String key, int value) {
        SharedPreferences sp = sp(name);
        if (sp != null) sp.edit().putInt(key, value).apply();
    }

    public static void putLong(String name, String key, long value) {
        SharedPreferences sp = sp(name);
        if (sp != null) sp.edit().putLong(key, value).apply();
    }

    public static void putBoolean(String name, String key, boolean value) {
        SharedPreferences sp = sp(name);
        if (sp != null) sp.edit().putBoolean(key, value).apply();
    }

    public static void removeValueForKey(String name, String key) {
        SharedPreferences sp = sp(name);
        if (sp != null) sp.edit().remove(key).apply();
    }
}
