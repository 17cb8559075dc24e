/*
 * Defines the header names, JSON entity keys and string codes shared by the projection message
 * classes, plus three enums that pair each constant with the lowercase wire token returned by
 * getName(). The factory builds request paths as "/" plus an action token and fills headers and
 * JSON bodies from these keys, while incoming state strings map back to constants through
 * MediaReverseEventState.lookup.
 */
package com.yunos.tvhelper.localprojection.biz.core;

import java.util.Map;

public class MediaConstants {
    public static final String YUNOS_REQUEST = "yunos-request";
    public static final String YUNOS_ASSETACTION = "yunos-assetaction";
    public static final String YUNOS_ASSETKEY = "yunos-assetkey";
    public static final String YUNOS_ASSETNAME = "YunOS-AssetName";
    public static final String YUNOS_SESSION_ID = "yunos-session-id";
    public static final String USER_AGENT = "user-agent";
    public static final String YUNOS_MEDIATYPE = "yunos-mediatype";
    public static final String YUNOS_DEVICE_ID = "yunos-device-id";
    public static final String YUNOS_STATE = "state";
    public static final String YUNOS_FEATURES = "features";
    public static final String YUNOS_PROTOCOL_VERS = "protocol_vers";
    public static final String YUNOS_SERVER_VERS = "server_vers";
    public static final String YUNOS_SERVER_CODE = "server_code";
    public static final String YUNOS_DISPLAY_NAME = "display_name";
    public static final String YUNOS_CATEGORY = "category";
    public static final String YUNOS_CONTENT_NAME = "content_name";
    public static final String YUNOS_THUMBNAIL_URL = "thumbnail_url";
    public static final String YUNOS_CONTENT_URL = "content_url";
    public static final String YUNOS_START_POSITION = "start_position";
    public static final String YUNOS_EXCLUSIVE_MODE = "exclusive";
    public static final String YUNOS_CONTENT_META = "content_meta";
    public static final String YUNOS_TRANSITION = "yunos-transition";
    public static final String TAG = "mediaprojection";
    /**
     * Each constant carries its wire token; PLAYBACK_INFO's token is also what the playback-info
     * response puts in its yunos-request header.
     */
    public static enum MediaServerInfo {
        NULL("null"),
        SERVER_INFO("server-info"),
        PLAYBACK_INFO("playback-info"),
        SERVER_READY("server_ready");

        private final String name;

        MediaServerInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants exist once per JVM, so these mutable fields are shared by every piece of
         * code holding the same constant, and a write from one place is seen by all.
         */
        public int duration;
        public int position;
        public int rate;
        public int volume;
        public String mediaName;
        public Map<String, String> serverInfoMap;
    }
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

        MediaReverseEventState(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches ignoring case, so "Playing" or "PLAYING" both yield PLAYING; a name with no
         * match, including null, returns null rather than throwing, so callers must check the
         * result.
         */
        public static MediaReverseEventState lookup(String name) {
            for (MediaReverseEventState state : MediaReverseEventState.values()) {
                String curName = state.getName();
                if (curName.equalsIgnoreCase(name)) {
                    return state;
                }
            }
            return null;
        }
    }
    /**
     * Tokens become the request path, e.g. SET_RATE gives "/rate"; GET_PLAYBACK_INFO shares the
     * "playback-info" token with MediaServerInfo.PLAYBACK_INFO.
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

        MediaActionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
