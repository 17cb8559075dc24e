/*
 * Base type that LegoBundleMgr instantiates by name; a subclass must implement create and destroy,
 * while start and stop default to doing nothing.
 */
package com.yunos.lego;

/**
 * A unit of the app that LegoBundleMgr creates by class name from lego_bundles.json. Bundles are
 * created, then started, in list order; stopped, then destroyed, in reverse order.
 */
public abstract class LegoBundle {
    protected abstract void onBundleCreate();

    protected abstract void onBundleDestroy();

    protected void onBundleStart() {
    }

    protected void onBundleStop() {
    }
}
