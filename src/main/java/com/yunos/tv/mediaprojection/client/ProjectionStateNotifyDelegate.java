package com.yunos.tv.mediaprojection.client;

import java.util.Map;

/**
 * the delegate for  state notify.
 */
public interface ProjectionStateNotifyDelegate {
	/**
	 * CONNECT_FAILED means the socket could not open. CONNECT_TIMEOUT means no SERVER_READY
	 * arrived within 10 s. CONNECT_BREAK means the socket dropped without a stop request.
	 * PLAYER_ERROR relays the server's ERROR event.
	 */
	public enum ErrorType {
		UNKOWN("unkown"), CONNECT_FAILED("connect_failed"),
				CONNECT_TIMEOUT("connect_timeout"), 
				CONNECT_BREAK("connect_break"), 
				PLAYER_ERROR("player_error");

		private final String name;

		private ErrorType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
	public void onPrepared();

	public void onPlaying();

	public void onPaused();

	public void onLoading();

	/**
	 * For the client, this is delivered only while a delegate is set, and the client then stops
	 * itself.
	 */
	public void onStopped();
	
	public void onCompleted();

	public void onOccupied();

	public void onError(ErrorType type);
	
	/**
	 * this may be a playback info.
	 * @param mediaName, media name.
	 * @param duration, media duration.
	 * @param currentPos, current playback position.
	 * @param currentRate, current playback rate.
	 */
	public void onPlaybackInfo(String mediaName, int duration, int currentPos, int currentRate);
	
	/**
	 * this maybe a server info.
	 * @param serverInfoMap, the server info map.
	 */
	public void onServerInfo(Map<String, String> serverInfoMap);
}
