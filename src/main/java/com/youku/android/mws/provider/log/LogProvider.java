/*
 * Declares the logging calls a back end must provide: a level check, plus verbose-to-error
 * messages with optional throwables for warnings and errors.
 */
package com.youku.android.mws.provider.log;

/**
 * The log back end injected through LogProviderProxy.
 */
public interface LogProvider {
    boolean isLoggable(int level);

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
