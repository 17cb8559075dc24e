/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.MediaInfo for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model;

public class MediaInfo {
    private final String currentURI;
    private final String currentURIMetaData;
    private final String nextURI;
    private final String nextURIMetaData;
    private final String mediaDuration;

    public MediaInfo(String currentURI, String currentURIMetaData, String nextURI, String nextURIMetaData,
            String mediaDuration) {
        this.currentURI = currentURI;
        this.currentURIMetaData = currentURIMetaData;
        this.nextURI = nextURI;
        this.nextURIMetaData = nextURIMetaData;
        this.mediaDuration = mediaDuration;
    }

    public String getCurrentURI() { return currentURI; }
    public String getCurrentURIMetaData() { return currentURIMetaData; }
    public String getNextURI() { return nextURI; }
    public String getNextURIMetaData() { return nextURIMetaData; }
    public String getMediaDuration() { return mediaDuration; }

    @Override
    public String toString() {
        return "MediaInfo " + currentURI + " next " + nextURI + " " + mediaDuration;
    }
}
