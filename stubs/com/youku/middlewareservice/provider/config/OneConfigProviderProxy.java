// Stub: stand-in for the maker's remote-config provider (not served). No remote config is
// fetched; values come from the local SharedPreferences file "one_config_<namespace>", else the
// caller's default.
package com.youku.middlewareservice.provider.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

public class OneConfigProviderProxy {

    public static String getConfig(String namespace, String key, String def) {
        Context context = AppInfoProviderProxy.getAppContext();
        if (context == null) {
            return def;
        }
        SharedPreferences sp = context.getSharedPreferences("one_config_" + namespace, Context.MODE_PRIVATE);
        return sp.getString(key, def);
    }

    public static boolean getConfig(String namespace, String key, boolean def) {
        String value = getConfig(namespace, key, (String) null);
        return value == null ? def : Boolean.parseBoolean(value);
    }
}
