package com.yunos.tv.mediaprojection.core;

import java.util.Map;

/**
 * Protocol vocabulary: HTTP header keys, JSON field names, and the wire names of actions, content
 * types, server info and playback states.
 */
public class MediaConstants {

	public static final String TAG = "mediaprojection";
	
	public static final String USER_AGENT = "user-agent"; //HTTP HEAD: user agent

	public static final String YUNOS_REQUEST = "yunos-request"; //HTTP HEAD key: request string
	public static final String YUNOS_MEDIATYPE = "yunos-mediatype"; //HTTP HEAD key: media type
	public static final String YUNOS_SESSION_ID = "yunos-session-id"; //HTTP HEAD key: mediasession id
	public static final String YUNOS_DEVICE_ID = "yunos-device-id";//HTTP HEAD key: device id
	public static final String YUNOS_EXCLUSIVE_MODE = "exclusive";
	public static final String YUNOS_ASSETACTION = "yunos-assetaction";//HTTP HEAD key: assetaction
	public static final String YUNOS_ASSETKEY = "yunos-assetkey";//HTTP HEAD key: assetkey
	public static final String YUNOS_ASSETNAME = "YunOS-AssetName";
	public static final String YUNOS_TRANSITION = "yunos-transition";
	
	public static final String YUNOS_CONTENT_URL = "content_url"; //Media action json field: media url
	public static final String YUNOS_CONTENT_META = "content_meta";
	public static final String YUNOS_START_POSITION = "start_position"; //Media action json field: start position
	public static final String YUNOS_CONTENT_NAME = "content_name"; //Media action json field: content name
	public static final String YUNOS_THUMBNAIL_URL = "thumbnail_url"; //Media action json field: thumbnail url
	
	public static final String YUNOS_FEATURES = "features"; //Server Info json field: features
	public static final String YUNOS_PROTOCOL_VERS = "protocol_vers"; //Server Info json field: protocol_vers
	public static final String YUNOS_SERVER_VERS = "server_vers"; //Server Info json field: server_vers
	public static final String YUNOS_SERVER_CODE = "server_code"; //Server Info json field: server_code
	public static final String YUNOS_DISPLAY_NAME = "display_name"; //Server Info json field: display_name
	public static final String YUNOS_CATEGORY = "category";
	public static final String YUNOS_STATE = "state";
	
	/**
	 * Each name is the wire string; the factory builds action URIs as "/" + name, e.g. SEEK
	 * becomes "/seek".
	 */
	public static enum MediaActionType {
		NULL("null"),
		SETMEDIA("setmedia"),
		PLAY("play"),
		PAUSE("pause"),
		STOP("stop"),
		SEEK("seek"),
		SET_RATE("rate"),
		SET_VOLUME("volume"),
		GET_PLAYBACK_INFO("playback-info"),
		PRELOAD("preload"),
		ZOOM("zoom");
		
		private final String name;
		
		private MediaActionType(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	};
	
	public static enum MediaContentType {
		NULL("null"), IMAGE("image"), VIDEO("video"), AUDIO("audio");
		

		private final String name;
		
		private MediaContentType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Matches names ignoring case. It returns null for an unknown or null string; the literal
		 * "null" maps to NULL, not to Java null.
		 */
		public static MediaContentType lookup(String contentType) {
			for(MediaContentType type : values()) {
				if (type.getName().equalsIgnoreCase(contentType))
					return type;
			}
			return null;
		}
	}
	
	/**
	 * Enum constants are single shared instances, so these public fields hold one value per
	 * constant for every user of it.
	 */
	public static enum MediaServerInfo {
		
		NULL("null"),
		SERVER_INFO("server-info"),
		PLAYBACK_INFO("playback-info"),
		SERVER_READY("server_ready");
		
		public int position;
		public int duration;
		public int volume;
		
		public String mediaName;
		public int rate;
		
		public Map<String, String> serverInfoMap;
		
		private final String name;
		
		private MediaServerInfo(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
	};
	
	/**
	 * Playback states reported over the reverse link; the names appear as the "state" query value
	 * of event requests.
	 */
	public static enum MediaReverseEventState {
		
		NULL("null"),
		PREPARED("prepared"),
		PLAYING("playing"),
		PAUSED("paused"),
		LOADING("loading"),
		STOPPED("stopped"),
		COMPLETED("completed"),
		ERROR("error"),
		OCCUPIED("occupied");
		
		private final String name;
		private MediaReverseEventState(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		
		/**
		 * Matches names ignoring case. It returns null for an unknown or null string.
		 */
		public static MediaReverseEventState lookup(String state) {
			for(MediaReverseEventState eventState : values()) {
				if (eventState.getName().equalsIgnoreCase(state))
					return eventState;
			}
			return null;
		}
	};
}
