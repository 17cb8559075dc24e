/*
 * Lets a subclass fetch a loaded bundle by its class name, cast unchecked to whatever api type the
 * caller assigns it to.
 */
package com.yunos.lego;

/**
 * A bundle that gives the rest of the app its api: the loaded bundle of the given class name,
 * which implements the api interface the caller casts it to.
 */
public abstract class LegoApiBundle extends LegoBundle {
    @SuppressWarnings("unchecked")
    protected static <T> T getLegoBundle(String bundleCls) {
        return (T) LegoBundleMgr.getInst().getBundle(bundleCls);
    }
}
