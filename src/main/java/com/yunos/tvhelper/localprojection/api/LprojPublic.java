/*
 * Declares the public types of local projection: the media and error kinds with their string
 * names, the callbacks that report projection state and playback progress, and the commands that
 * set the server, load media and control playback.
 */
package com.yunos.tvhelper.localprojection.api;

import java.util.Map;

public class LprojPublic {

    public enum MediaContentType {
        NULL("null"),
        IMAGE("image"),
        VIDEO("video"),
        AUDIO("audio");

        private final String name;

        MediaContentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches names ignoring case, so "VIDEO" and "video" both give VIDEO; returns null when
         * nothing matches, including for a null name, because equalsIgnoreCase(null) is false.
         */
        public static MediaContentType lookup(String name) {
            for (MediaContentType type : values()) {
                if (type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Unlike MediaContentType it has no lookup by name; getName gives the string form.
     */
    public enum ErrorType {
        UNKOWN("unkown"),
        CONNECT_FAILED("connect_failed"),
        CONNECT_TIMEOUT("connect_timeout"),
        CONNECT_BREAK("connect_break"),
        PLAYER_ERROR("player_error");

        private final String name;

        ErrorType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface IStateListener {
        void onPrepared();

        void onLoading();

        void onPlaying();

        void onPaused();

        void onCompleted();

        void onStopped();

        void onOccupied();

        void onError(ErrorType error);

        void onServerInfo(Map<String, String> serverInfo);

        void onPlaybackInfo(String state, int volume, int duration, int position);
    }

    public interface IProjection {
        void setServerInfo(String addr, int port);

        void requestServerInfo();

        void registerStateListener(IStateListener l);

        void unregisterStateListener(IStateListener l);

        void preload(MediaContentType type, String title);

        void setMedia(MediaContentType type, String url, String title,
                String raw);

        void play();

        void pause();

        void stop();

        void setRate(int rate);

        void setVolume(int volume);

        void zoom(float zx, float zy, float scale);

        void requestPlaybackInfo();

        void seek(int progress);
    }
}
