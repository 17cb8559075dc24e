/*
 * Probes for a class by name with Class.forName, which also initializes it. A load, link or
 * initializer failure answers false.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

public class ReflectUtil {
    /** Whether a class of that name can be loaded. */
    public static boolean haveCls(String clsName) {
        try {
            Class.forName(clsName);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
