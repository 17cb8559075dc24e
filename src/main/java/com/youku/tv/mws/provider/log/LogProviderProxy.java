/*
 * Same static logging front as LogProvider4sdk, with one more way to supply the provider: inject
 * builds one from a class by reflection. Without a provider, each log call is dropped and
 * isLoggable returns false.
 */
package com.youku.tv.mws.provider.log;

@Deprecated
public class LogProviderProxy {

    private static LogProvider sProxy = null;
    private static Class sProxyClass = null;

    /**
     * Acts only when no provider exists yet and proxyClass implements LogProvider; the class needs
     * an accessible no-argument constructor. If construction throws, the stack trace is printed
     * and sProxy stays null, while sProxyClass keeps the class. A later inject after a successful
     * one is ignored.
     */
    public static void inject(Class proxyClass) {
        if (null != sProxy) {
            return;
        }

        if (!LogProvider.class.isAssignableFrom(proxyClass)) {
            return;
        }
        sProxyClass = proxyClass;
        try {
            sProxy = (LogProvider)sProxyClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any current provider, including one made by inject, without the already-set check
     * that inject applies.
     */
    public static void setProxy(LogProvider proxy) {
        sProxy = proxy;
    }

    public static LogProvider getProxy() {
        return sProxy;
    }

    public static boolean isLoggable(int level) {
        if (null == sProxy) {
            return false;
        }
        return sProxy.isLoggable(level);
    }

    public static void v(String tag, String msg) {
        if (null == sProxy) {
            return;
        }
        sProxy.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (null == sProxy) {
            return;
        }
        sProxy.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (null == sProxy) {
            return;
        }
        sProxy.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (null == sProxy) {
            return;
        }
        sProxy.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (null == sProxy) {
            return;
        }
        sProxy.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        if (null == sProxy) {
            return;
        }
        sProxy.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (null == sProxy) {
            return;
        }
        sProxy.e(tag, msg, t);
    }
}
