/*
 * Plain data holder for one play-log entry, with no logic beyond its getters and setters.
 */
package com.yunos.alitv.remote.biz.rbo.tavideo;

import com.yunos.alitv.remote.biz.rbo.AbstractRBO;

/**
 * One entry of the user's play log: the programme, the episode reached and where.
 */
public class ProgramPlayLogBo extends AbstractRBO {
    /**
     * The numeric fields are primitives, so values that were never set read as 0 rather than null,
     * and an unset position cannot be told from position zero.
     */
    private long programId;
    private String programName;
    private String picUrl;
    private int sequence;
    private long position;
    private long duration;
    /**
     * Kept by reference: the setter stores the given Date and the getter returns it, so mutating
     * either object changes this entry.
     */
    private java.util.Date lastPlayTime;

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public java.util.Date getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(java.util.Date lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }
}
