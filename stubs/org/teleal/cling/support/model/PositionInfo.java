/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.PositionInfo for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model;

import org.teleal.cling.model.ModelUtil;

public class PositionInfo {
    private final long track;
    private final String trackDuration;
    private final String trackMetaData;
    private final String trackURI;
    private final String relTime;

    public PositionInfo(long track, String trackDuration, String trackMetaData, String trackURI, String relTime) {
        this.track = track;
        this.trackDuration = trackDuration;
        this.trackMetaData = trackMetaData;
        this.trackURI = trackURI;
        this.relTime = relTime;
    }

    public long getTrack() { return track; }
    public String getTrackDuration() { return trackDuration; }
    public String getTrackMetaData() { return trackMetaData; }
    public String getTrackURI() { return trackURI; }
    public String getRelTime() { return relTime; }

    public long getTrackDurationSeconds() {
        return ModelUtil.fromTimeString(trackDuration);
    }

    public long getTrackElapsedSeconds() {
        return ModelUtil.fromTimeString(relTime);
    }

    public int getElapsedPercent() {
        long d = getTrackDurationSeconds();
        return d > 0 ? (int) (getTrackElapsedSeconds() * 100 / d) : 0;
    }

    @Override
    public String toString() {
        return "PositionInfo " + trackURI + " " + relTime + "/" + trackDuration;
    }
}
