/*
 * Receives onTrack results: hasFace is false on every failure path, and outputParam is never null.
 */
package com.youku.videochatsdk.youku;

import com.youku.ai.biz.track.entity.TrackBizOutputParam;

public interface ITrackCallback {
    void track(boolean hasFace, TrackBizOutputParam outputParam);
}
