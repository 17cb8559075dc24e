/*
 * Builds the protocol's request and response messages: each method creates a RequestMessage or
 * ResponseMessage, adds yunos-* headers and, where needed, sets a JSON or file entity that
 * MediaMessage later sizes and sends. Static fields describe this device and server for every
 * instance, while the per-instance session id is copied into headers when a message is built, so
 * setMediaSessionID affects only messages created afterward. Most action paths come from
 * MediaActionType names, and seek, rate, volume, event and zoom values travel in the query string
 * rather than a body.
 */
package com.yunos.tv.mediaprojection.core;

import static com.yunos.tv.mediaprojection.core.MediaConstants.YUNOS_ASSETACTION;
import static com.yunos.tv.mediaprojection.core.MediaConstants.YUNOS_ASSETKEY;
import static com.yunos.tv.mediaprojection.core.MediaConstants.YUNOS_DEVICE_ID;
import static com.yunos.tv.mediaprojection.core.MediaConstants.YUNOS_MEDIATYPE;
import static com.yunos.tv.mediaprojection.core.MediaConstants.YUNOS_REQUEST;
import static com.yunos.tv.mediaprojection.core.MediaConstants.YUNOS_SESSION_ID;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.yunos.tv.mediaprojection.core.MediaConstants.MediaActionType;
import com.yunos.tv.mediaprojection.core.MediaConstants.MediaContentType;
import com.yunos.tv.mediaprojection.core.MediaConstants.MediaReverseEventState;
import com.yunos.tv.mediaprojection.core.RequestMessage.HttpMethod;
import com.yunos.tv.mediaprojection.core.ResponseMessage.HttpStatus;

public class MediaMessageFactory {
	
	/**
	 * Shared by every factory instance; they feed the device-id header and the server-info JSON
	 * body.
	 */
	static public String displayName = "YunOSTV";
	static public String deviceID = "test_device_id";
	static public String userAgent = "test";
	static public String protocolVersion = "1.0";
	static public String serverVersion = "1.0";
	static public String serverFeatures = "127";
	static public String serverCode = "1";
	
	/**
	 * Sent in the yunos-session-id header by most request builders; the event and zoom builders do
	 * not add it.
	 */
	private String mediaSessionID = "test_session_id";
	
	public MediaMessageFactory() {
		
	}
	
	public MediaMessageFactory(String mediaSessionID) {
		this.mediaSessionID = mediaSessionID;
	}
	
	public void setMediaSessionID(String mediaSessionID) {
		this.mediaSessionID = mediaSessionID;
	}
	
	/**
	 * Sends GET /server-info carrying both the static device id and this instance's session id.
	 */
	public MediaMessage createServerInfoRequestMessage() {
		RequestMessage reqMessage = new RequestMessage(HttpMethod.GET, "/server-info");
		
		reqMessage.addHeader(YUNOS_DEVICE_ID, deviceID);
		
		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		
		return reqMessage;
	}
	
	/**
	 * The JSON keys are literals matching the server-info names in MediaConstants, so renaming
	 * those constants does not change this body.
	 */
	public MediaMessage createServerInfoResponseMessage() {
		ResponseMessage respMessage = new ResponseMessage(HttpStatus.OK);
		respMessage.addHeader(YUNOS_REQUEST, "server-info");
		respMessage.addHeader("Content-Type", "application/json");
		try {
		JSONObject jsonObj = new JSONObject();
			jsonObj.put("features", serverFeatures);
			jsonObj.put("protocol_vers", protocolVersion);
			jsonObj.put("server_vers", serverVersion);
			jsonObj.put("server_code", serverCode);
			jsonObj.put("display_name", displayName);
			
			// getBytes("UTF-8") declares UnsupportedEncodingException, a subclass of IOException,
			// which is why IOException is caught; if JSON building fails no entity is set and
			// Content-Length becomes 0.
			byte[] arr = jsonObj.toString().getBytes("UTF-8");
			ByteArrayInputStream byteStream = new ByteArrayInputStream(arr);
			respMessage.setEntity(byteStream);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
		
		return respMessage;
	}
	
	public MediaMessage createSimpleOKResponseMessage() {
		return new ResponseMessage(HttpStatus.OK);
	}
	
	public MediaMessage createNormalResponseMessage(HttpStatus status) {
		return new ResponseMessage(status);
	}
	
	public MediaMessage createReverseEventLinkRequestMessage() {
		RequestMessage reqMessage = new RequestMessage(HttpMethod.POST, "/reverse");
		
		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		
		return reqMessage;
	}
	
	/**
	 * Answers the POST /reverse request with HttpStatus.SWITCHPROTOCOL and no body.
	 */
	public MediaMessage createReverseEventLinkResponseMessage() {
		return new ResponseMessage(HttpStatus.SWITCHPROTOCOL);
	}
	
	public MediaMessage createEventRequestMessage(MediaReverseEventState eventState, int duration, int pos) {
		// Values are concatenated without encoding, e.g. PLAYING, 120, 30 gives
		// "/event?state=playing&duration=120&position=30"; no session header is added.
		String actionUri = "/event?state=" + eventState.getName() + "&duration=" + duration + "&position=" + pos;
		return new RequestMessage(HttpMethod.POST, actionUri);
	}
	
	public MediaMessage createEventRequestMessage(MediaReverseEventState eventState) {
		
		String actionUri = "/event?state=" + eventState.getName();
		return new RequestMessage(HttpMethod.POST, actionUri);
	}
	
	public MediaMessage createEventResponseMessage() {
		return createSimpleOKResponseMessage();
	}
	
	public MediaMessage createImageActionRequestMessage(Boolean isDisplay, Boolean isCache, String imageFileUrl, String photoAssetKey) {
		
		RequestMessage reqMessage = new RequestMessage(HttpMethod.PUT, "/image");
		
		// isCache true with isDisplay false sends "cacheOnly", the reverse sends "displayCached",
		// and when both flags match no asset-action header is added; unboxing a null Boolean
		// throws NullPointerException.
		if (isCache && !isDisplay) {
			reqMessage.addHeader(YUNOS_ASSETACTION, "cacheOnly");
		}
		else if (!isCache && isDisplay) {
			reqMessage.addHeader(YUNOS_ASSETACTION, "displayCached");
		}
	
		reqMessage.addHeader(YUNOS_ASSETKEY, photoAssetKey);
		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		reqMessage.addHeader("Content-Type", " image/jpeg");
		
		// The file is attached only when caching; a missing file is printed and the request goes
		// out with no body. FileInputStream does not support mark, so writeEntity sends it from
		// its current position.
		if (isCache) {
			try {
				FileInputStream imageStream = new FileInputStream(imageFileUrl);
				reqMessage.setEntity(imageStream);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
		}
		
		return reqMessage;
	}
	
	public MediaMessage createPhotoActionResponseMessage() {
		return createSimpleOKResponseMessage();
	}
		
	/**
	 * Builds a JSON body with url, name, thumbnail and start_position fixed at 0, plus media-type
	 * and session headers.
	 */
	public MediaMessage createSetMediaMediaAction(MediaContentType contentType, String contentUrl, String contentName, String thumbnailUrl) {
				
		String actionUri = "/" + MediaActionType.SETMEDIA.getName();
		RequestMessage reqMessage = new RequestMessage(HttpMethod.POST, actionUri);
		
		try {
		JSONObject jsonObj = new JSONObject();
			jsonObj.put("content_url", contentUrl);
			jsonObj.put("content_name", contentName);
			jsonObj.put("thumbnail_url", thumbnailUrl);
			jsonObj.put("start_position", 0);
			
			byte[] arr = jsonObj.toString().getBytes("UTF-8");
			ByteArrayInputStream byteStream = new ByteArrayInputStream(arr);
			reqMessage.setEntity(byteStream);
			
			reqMessage.addHeader(YUNOS_MEDIATYPE, contentType.getName());
			reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
		
		// Repeats the session header outside the try so it is present even if JSON building fails;
		// on success the header appears twice in the head.
		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		
		return reqMessage;
	}
	
	/**
	 * Shared by play, pause and stop, e.g. PAUSE gives "POST /pause" carrying only the session
	 * header.
	 */
	private MediaMessage createMediaActionInner(MediaActionType actionType) {
		String actionUri = "/" + actionType.getName();
		RequestMessage reqMessage = new RequestMessage(HttpMethod.POST, actionUri);

		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		
		return reqMessage;
	}
	
	/**
	 * Appends the integer as a value query, e.g. SEEK with 30 gives "/seek?value=30" and
	 * SET_VOLUME with 50 gives "/volume?value=50".
	 */
	private MediaMessage createMediaActionInner(MediaActionType actionType, int newValue) {
		String actionUri = "/" + actionType.getName() + "?value=" + newValue;
		RequestMessage reqMessage = new RequestMessage(HttpMethod.POST, actionUri);
		
		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		
		return reqMessage;
	}
	
	public MediaMessage createMediaPauseActionMessage() {
		
		return createMediaActionInner(MediaActionType.PAUSE);
	}
	
	public MediaMessage createMediaPlayActionMessage() {
		
		return createMediaActionInner(MediaActionType.PLAY);
	}

	public MediaMessage createMediaStopActionMessage() {
		
		return createMediaActionInner(MediaActionType.STOP);
	}
	
	public MediaMessage createMediaSeekActionMessage(int newPos) {
		
		return createMediaActionInner(MediaActionType.SEEK, newPos);
	}
	
	public MediaMessage createMediaRateActionMessage(int newRate) {
		
		return createMediaActionInner(MediaActionType.SET_RATE, newRate);
	}
	
	public MediaMessage createMediaVolumeActionMessage(int newVolume) {
		
		return createMediaActionInner(MediaActionType.SET_VOLUME, newVolume);
	}
	
	public MediaMessage createMediaGetPlaybackInfoActionMessage() {
		String actionUri = "/" + MediaActionType.GET_PLAYBACK_INFO.getName();
		// Uses GET, while every other action builder here uses POST.
		RequestMessage reqMessage = new RequestMessage(HttpMethod.GET, actionUri);
		
		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		
		return reqMessage;
	}

	/**
	 * The map is serialized as given through JSONObject(Map), which throws no checked
	 * JSONException, so only the encoding's IOException is caught; the yunos-request header marks
	 * the body as playback-info.
	 */
	public MediaMessage createPlaybackInfoResponseMessage(Map<String, Object> infoMap) {
		ResponseMessage respMessage = new ResponseMessage(HttpStatus.OK);
		
		respMessage.addHeader("Content-Type", "application/json");
		respMessage.addHeader(YUNOS_REQUEST, MediaActionType.GET_PLAYBACK_INFO.getName());
		
		try {
			JSONObject jsonObj = new JSONObject(infoMap);
			byte[] arr = jsonObj.toString().getBytes("UTF-8");
			ByteArrayInputStream byteStream = new ByteArrayInputStream(arr);
			
			respMessage.setEntity(byteStream);
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
		
		return respMessage;
	}
	
	/**
	 * Like set-media, but the body holds only content_url; the session header is likewise added
	 * both inside and after the try.
	 */
	public MediaMessage createPreloadMediaAction(MediaContentType contentType, String contentUrl) {
		
		String actionUri = "/" + MediaActionType.PRELOAD.getName();
		RequestMessage reqMessage = new RequestMessage(HttpMethod.POST, actionUri);
				
		try {
		JSONObject jsonObj = new JSONObject();
			jsonObj.put("content_url", contentUrl);
						
			byte[] arr = jsonObj.toString().getBytes("UTF-8");
			ByteArrayInputStream byteStream = new ByteArrayInputStream(arr);
			reqMessage.setEntity(byteStream);
			
			reqMessage.addHeader(YUNOS_MEDIATYPE, contentType.getName());
			reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
		
		reqMessage.addHeader(YUNOS_SESSION_ID, mediaSessionID);
		
		return reqMessage;
	}
	
	public MediaMessage createZoomRequestMessage(float scale, float cx, float cy) {
		
		// Floats use Java's default string form, e.g. 1.5, 0.5, 0.25 gives
		// "/zoom?scale=1.5&cx=0.5&cy=0.25"; no session header is sent.
		String actionUri = "/zoom?scale="+scale+"&cx="+cx+"&cy="+cy;
		return new RequestMessage(HttpMethod.POST, actionUri);
	}
}
