/*
 * One table row as plain fields: the pop window id, the allowed and used open counts, and a
 * time-stamp text.
 */
package com.yunos.tv.entity;

/**
 * One row of the pop-window record table: how often a pop window may open and has opened.
 */
public class PopWindowRecordItemDb {
    public long popWindowId;
    public int totalOpenCount;
    public int openCount;
    public String timeStamp;
}
