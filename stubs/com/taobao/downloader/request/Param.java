// Stub: small working replacement for the maker's downloader SDK (not served). Settings of a download batch.
package com.taobao.downloader.request;

public class Param {
    public int network;
    public String fileStorePath;
    public int callbackCondition;
    public boolean foreground;
    public int priority;
    public String bizId;
}
