/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.Res for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

/** One resource (file) of a DIDL object: where it is and what it is. */
public class Res {
    /**
     * The protocol info is held as a plain string here, while Cling holds a ProtocolInfo object.
     */
    private String protocolInfo;
    private Long size;
    private String duration;
    private String resolution;
    private String value;

    public Res() {
    }

    public Res(MimeType mimeType, Long size, String value) {
        this("http-get:*:" + mimeType + ":*", size, value);
    }

    public Res(String protocolInfo, Long size, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.value = value;
    }

    public String getProtocolInfo() { return protocolInfo; }
    public void setProtocolInfo(String protocolInfo) { this.protocolInfo = protocolInfo; }
    public Long getSize() { return size; }
    public void setSize(Long size) { this.size = size; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
