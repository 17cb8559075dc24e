/*
 * Declares only the callback through which Wi-Fi address changes are passed on; no watching code
 * of its own is here.
 */
package com.yunos.tvhelper.ui.localprojection.util;

/**
 * Wi-Fi address watching of the projection screens.
 */
public class wifiMgr {
    /**
     * Told the phone's Wi-Fi address after a change: null when Wi-Fi is lost; bIPChanged when it
     * differs from the one before.
     */
    public interface wifiIPChangeObserver {
        void notify(String newWifiIP, boolean bIPChanged);
    }
}
