/*
 * Names the playback states the TV can be in, one value each.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

/**
 * Playback state of the TV as the projection player reports it.
 */
public enum TransportState {
    STOPPED,
    PLAYING,
    TRANSITIONING,
    PAUSED_PLAYBACK,
    PAUSED_RECORDING,
    RECORDING,
    NO_MEDIA_PRESENT,
    CUSTOM
}
