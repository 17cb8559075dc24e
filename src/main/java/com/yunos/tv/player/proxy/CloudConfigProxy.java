/*
 * Singleton that answers the player's cloud switches.
 */
package com.yunos.tv.player.proxy;

/**
 * The player's cloud switches, as far as the app reads them.
 */
public class CloudConfigProxy {
    private static final CloudConfigProxy sInstance = new CloudConfigProxy();

    public static CloudConfigProxy getInstance() {
        return sInstance;
    }

    /** Whether 4K streams are offered; the system player takes up to 1080p. */
    public boolean isNeed4K() {
        // 4K is always reported as off.
        return false;
    }

    /** Whether video segments go through the local proxy. */
    public boolean isPlayerTsProxyEnable() {
        // This returns whatever was last passed to OTTPlayerProxy.setEnableTsProxy, or false if it
        // was never called.
        return OTTPlayerProxy.getInstance().isTsProxyEnabled();
    }
}
