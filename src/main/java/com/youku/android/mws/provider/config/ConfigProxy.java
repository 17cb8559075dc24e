/*
 * Keeps one static Config, either given through setProxy or built lazily by getProxy() from a
 * class registered with inject, which needs a no-argument constructor.
 */
package com.youku.android.mws.provider.config;

public class ConfigProxy {
    private static Config sProxy;
    private static Class sProxyClass;

    public static void inject(Class clazz) {
        // Ignored once an instance exists; the next check keeps any earlier registration when the
        // class is not a Config.
        if (sProxy != null) {
            return;
        }

        // clazz要支持Config接口。
        if (!Config.class.isAssignableFrom(clazz)) {
            return;
        }

        sProxyClass = clazz;
    }

    private static void lazyInit() {
        if (sProxy == null && sProxyClass != null) {
            try {
                sProxy = (Config) sProxyClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setProxy(Config proxy) {
        sProxy = proxy;
    }

    public static Config getProxy() {
        lazyInit();
        return sProxy;
    }
}
