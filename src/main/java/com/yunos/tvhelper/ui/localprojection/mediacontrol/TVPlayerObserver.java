/*
 * Receives notice from TVMusicPlayer when TV playback is reported occupied.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

public interface TVPlayerObserver {
    void onOccupy();
}
