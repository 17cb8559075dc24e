/*
 * Singleton whose fast-play preload always declines and keeps a text state that callers can read
 * or replace.
 */
package com.yunos.tv.player.proxy;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fast-play preloading of the player engine. No engine is bundled, so this plain stand-in accepts
 * no preload (the caller then plays normally) and records why.
 */
public class MediaPreloadProxy {
    private static final MediaPreloadProxy sInstance = new MediaPreloadProxy();
    private String mFastPlayState;

    public static MediaPreloadProxy getInstance() {
        return sInstance;
    }

    public boolean preloadFastPlay(String key, String lastFileId, JSONObject channel, Map<String, String> playInfo,
                                   Map<String, Object> config) {
        // Every call overwrites the state with the same reason, replacing anything set through
        // setFastPlayState.
        mFastPlayState = "no preload engine";
        return false;
    }

    public String getFastPlayState() {
        return mFastPlayState;
    }

    public void setFastPlayState(String state) {
        mFastPlayState = state;
    }
}
