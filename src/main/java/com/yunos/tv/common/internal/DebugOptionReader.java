/*
 * Supplies a single debug flag to the libraries that ask for it, such as
 * HttpRequestManager.isDebug.
 */
package com.yunos.tv.common.internal;

/**
 * Tells a library whether the app runs in debug mode.
 */
public interface DebugOptionReader {
    boolean isDebug();
}
