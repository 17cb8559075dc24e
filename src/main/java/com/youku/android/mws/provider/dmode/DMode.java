package com.youku.android.mws.provider.dmode;

/**
 * The device-mode service injected through DModeProxy.
 */
public interface DMode {
}
