/*
 * Reads and writes string switches in one SharedPreferences file, reached through BusinessConfig's
 * application context. All typed reads go through getOrangeConfValue, which turns a missing or
 * empty value into the default. Without a context, every read returns its default and updates
 * store nothing, though listeners are still told.
 */
package com.yunos.tv.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's remote switches, kept in preferences so the last values survive a restart. Each read
 * gives the stored value or the caller's default; updateConfig stores new values and tells the
 * listeners.
 */
public class OrangeConfig {
    private static final String PREFS = "yingshi_orange_config";
    private static final OrangeConfig sInstance = new OrangeConfig();

    private final List<OnOrangeConfigUpdateListener> mListeners = new ArrayList<OnOrangeConfigUpdateListener>();

    public static OrangeConfig getInstance() {
        return sInstance;
    }

    /**
     * Looked up again on each call, so reads start working as soon as the context is available.
     */
    private SharedPreferences prefs() {
        Context context = BusinessConfig.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getOrangeConfValue(String key, String defaultValue) {
        SharedPreferences sp = prefs();
        String v = sp == null || key == null ? null : sp.getString(key, null);
        // An empty stored string counts as unset; for example, "" returns defaultValue.
        return TextUtils.isEmpty(v) ? defaultValue : v;
    }

    public boolean getConfigBoolValue(String key, boolean defaultValue) {
        String v = getOrangeConfValue(key, null);
        if (v == null) {
            return defaultValue;
        }
        // "TRUE" or "1" gives true; any other stored text, such as "yes", gives false rather than
        // the default.
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** Whether the switch holds enabledValue; the default when it is unset or not a number. */
    public boolean isEnableIntValue(String key, int enabledValue, boolean defaultValue) {
        String v = getOrangeConfValue(key, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            // Spaces are trimmed, so " 2 " matches 2; "abc" falls through to the default below.
            return Integer.parseInt(v.trim()) == enabledValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Whether the switch holds the given text. */
    public boolean isEnableString(String key, String enabledValue) {
        // A null enabledValue always gives false; the comparison is case-sensitive.
        return enabledValue != null && enabledValue.equals(getOrangeConfValue(key, null));
    }

    public synchronized void registerConfigUpdateListener(OnOrangeConfigUpdateListener listener) {
        // Duplicates are skipped, so a listener runs once per update.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterConfigUpdateListener(OnOrangeConfigUpdateListener listener) {
        mListeners.remove(listener);
    }

    /** Stores the new values (a null value removes the key) and tells the listeners. */
    public void updateConfig(Map<String, String> values) {
        SharedPreferences sp = prefs();
        if (sp != null && values != null) {
            SharedPreferences.Editor e = sp.edit();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getValue() == null) {
                    e.remove(entry.getKey());
                } else {
                    e.putString(entry.getKey(), entry.getValue());
                }
            }
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // listeners below already read the new values.
            e.apply();
        }
        List<OnOrangeConfigUpdateListener> copy;
        synchronized (this) {
            // Listeners run outside the lock on the caller's thread, and may unregister themselves
            // during the callback.
            copy = new ArrayList<OnOrangeConfigUpdateListener>(mListeners);
        }
        for (OnOrangeConfigUpdateListener l : copy) {
            l.onConfigUpdated();
        }
    }
}
