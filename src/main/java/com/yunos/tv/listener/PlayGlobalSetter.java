package com.yunos.tv.listener;

/**
 * Receives player-wide settings the business layer changes (the host player registers one).
 */
public interface PlayGlobalSetter {
    /** Whether the picture freezes instead of going black when playback pauses. */
    void setIsFrost(Boolean isFrost);
}
