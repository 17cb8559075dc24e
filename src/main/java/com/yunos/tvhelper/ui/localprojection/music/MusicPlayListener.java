/*
 * Callbacks for a change of the current track and for playback exiting, sent to listeners
 * registered with MusicDataMgr.
 */
package com.yunos.tvhelper.ui.localprojection.music;

public interface MusicPlayListener {
	public void onPlayChanged();
	public void onPlayExited();
}
