/*
 * Stand-in for the Weex renderer's engine (maker's SDK, not served). Weex is a renderer and is not
 * rebuilt: pages are not run, a page shows its url and reports itself rendered.
 */
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class WXSDKEngine {
    private static final HashMap<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final HashMap<String, Class<?>> sComponents = new HashMap<>();
    private static boolean sInitialized;
    private static InitConfig sConfig;

    /**
     * In this stub the context is unused and isInitialized turns true at once, while Weex starts
     * its JS framework and reports initialized only after that.
     */
    public static void initialize(Context context, InitConfig config) {
        sConfig = config;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static InitConfig config() {
        return sConfig;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> cls) throws WXException {
        if (null == name || null == cls) {
            throw new WXException("invalid module " + name);
        }
        sModules.put(name, cls);
        return true;
    }

    public static boolean registerComponent(String type, Class<?> cls) throws WXException {
        if (null == type || null == cls) {
            throw new WXException("invalid component " + type);
        }
        sComponents.put(type, cls);
        return true;
    }

    public static Class<? extends WXModule> getModule(String name) {
        return sModules.get(name);
    }
}
