/*
 * Callback run after OrangeConfig.updateConfig has stored new values.
 */
package com.yunos.tv.config;

/**
 * Hears the remote configuration change.
 */
public interface OnOrangeConfigUpdateListener {
    void onConfigUpdated();
}
