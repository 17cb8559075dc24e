/*
 * Mutable holder for two strings, pid and ttid, set through plain setters; both stay null until
 * set.
 */
package com.yunos.tv.bean;

/**
 * What the host app hands to BusinessConfig.init: its product id and channel (ttid).
 */
public class BusinessInitParam {
    private String pid;
    private String ttid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTtid() {
        return ttid;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }
}
