/*
 * Static front for logging that forwards each call to the LogProvider set through setProxy. Until
 * a non-null provider is set, and again after setProxy(null), each log method does nothing and
 * isLoggable returns false.
 */
package com.youku.tv.mws.provider.log;

@Deprecated
public class LogProvider4sdk {

    /**
     * Shared by all callers in the process; the last setProxy call decides where messages go.
     */
    private static LogProvider sProxy = null;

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
