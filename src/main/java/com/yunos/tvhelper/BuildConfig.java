package com.yunos.tvhelper;

/**
 * Build constants of the app (what the Android build would generate).
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
