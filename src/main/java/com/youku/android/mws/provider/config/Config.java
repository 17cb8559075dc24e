package com.youku.android.mws.provider.config;

/**
 * The configuration service injected through ConfigProxy.
 */
public interface Config {
}
