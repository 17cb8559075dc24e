/*
 * Public entry point that forwards every call unchanged to a MediaProjectionClientImpl that it
 * creates and owns, one per instance. It adds no state or checks of its own, so argument
 * validation and any required call order come from the implementation alone.
 */
package com.yunos.tv.mediaprojection.client;

import com.yunos.tv.mediaprojection.core.MediaConstants;

public class MediaProjectionClient {

	/**
	 * Created together with the field, so every constructor and method works on the same
	 * implementation object for the whole life of this client.
	 */
	private MediaProjectionClientImpl projectionClient = new MediaProjectionClientImpl();
	

	public MediaProjectionClient(){
		
	}

	/**
	 * Equivalent to the no-argument constructor followed by setStateNofityDelegate.
	 */
	public MediaProjectionClient(ProjectionStateNotifyDelegate delegate){
		projectionClient.setStateNofityDelegate(delegate);
	}
	
	public void setStateNofityDelegate(ProjectionStateNotifyDelegate delegate){
		projectionClient.setStateNofityDelegate(delegate);
	}
	
	/**
	 * 
	 * @param hostname server host name
	 * @param port server port
	 */
	public void setServerInfo(String hostname, int port){
		projectionClient.setServerInfo(hostname, port);
	}
	
	/**
	 * invoke this method to set the media to project
	 * @param type
	 * @param mediaUrl
	 * @param mediaName
	 * @param thumbnailUrl
	 */
	public void setMedia(MediaConstants.MediaContentType type, String mediaUrl, String mediaName,
			String thumbnailUrl){
		// The arguments are passed through as given, so any checks on the content type or the URLs
		// happen in the implementation.
		projectionClient.setMedia(type, mediaUrl, mediaName, thumbnailUrl);
	}
	
	public void play(){
		projectionClient.play();
	}
	
	public void pause(){
		projectionClient.pause();
	}
	
	public void stop(){
		projectionClient.stop();
	}
	
	public void seek(int newPos){
		projectionClient.seek(newPos);
	}
	
	public void setVolume(int newVolume){
		projectionClient.setVolume(newVolume);
	}
	
	public void setRate(int newRate){
		projectionClient.setRate(newRate);
	}
	
	public void requestPlaybackInfo(){
		projectionClient.requestPlaybackInfo();
	}
	
	public void requestServerInfo(){
		projectionClient.requestServerInfo();
	}
	
	public void preload(MediaConstants.MediaContentType type, String url){
		projectionClient.preload(type, url);
	}
	
	public void zoom(float scale, float cx, float cy){
		projectionClient.zoom(scale, cx, cy);
	}
}
