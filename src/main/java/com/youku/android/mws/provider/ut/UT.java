/*
 * Declares the analytics calls: a page appearing or disappearing with its properties, and a named
 * event with its properties.
 */
package com.youku.android.mws.provider.ut;

import java.util.Map;

/**
 * The analytics back end injected through UTProxy.
 */
public interface UT {
    void pageAppear(Object page, Map<String, String> pageProperties);

    void pageDisAppear(Object page, Map<String, String> pageProperties);

    void sendEvent(String eventName, Map<String, String> properties);
}
