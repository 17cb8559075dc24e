/*
 * Holds a process-wide debug flag set through setDebug, and passes named local debug switches
 * through to SystemProUtils.
 */
package com.yunos.tv.common.utils;

import com.yunos.tv.utils.SystemProUtils;

/**
 * Debug state of the tv libraries and local debug switches (system properties).
 */
public class DebugConfig {
    /**
     * False until setDebug is called.
     */
    private static boolean sDebug;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * def is handed on for SystemProUtils to fall back on.
     */
    public static boolean getLocalDebugSwitch(String key, boolean def) {
        return SystemProUtils.getLocalDebugSwitch(key, def);
    }
}
