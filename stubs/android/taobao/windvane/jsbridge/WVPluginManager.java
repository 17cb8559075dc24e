/*
 * Stand-in for WindVane's plugin registry (maker's SDK): plugin name to plugin class.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.taobao.windvane.webview.WVWebView;
import android.util.Log;

import java.util.HashMap;

public class WVPluginManager {
    private static final HashMap<String, Class<?>> sPlugins = new HashMap<>();

    public static synchronized void registerPlugin(String name, Class<?> cls) {
        sPlugins.put(name, cls);
    }

    public static void registerPlugin(String name, Class<?> cls, boolean fromApp) {
        registerPlugin(name, cls);
    }

    public static synchronized void unregisterPlugin(String name) {
        sPlugins.remove(name);
    }

    public static synchronized boolean isRegistered(String name) {
        return sPlugins.containsKey(name);
    }

    /**
     * A new plugin for one call, or null when the name is unknown or its class is no plugin.
     */
    public static WVApiPlugin createPlugin(String name, Context context, WVWebView webView) {
        Class<?> cls;
        synchronized (WVPluginManager.class) {
            cls = sPlugins.get(name);
        }
        if (null == cls || !WVApiPlugin.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            WVApiPlugin plugin = (WVApiPlugin) cls.getDeclaredConstructor().newInstance();
            plugin.initialize(context, webView);
            return plugin;
        } catch (ReflectiveOperationException e) {
            Log.e("WVPluginManager", "cannot create plugin " + name + ": " + e);
            return null;
        }
    }
}
