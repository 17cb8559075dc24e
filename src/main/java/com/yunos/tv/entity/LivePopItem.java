/*
 * Records a live show whose pop-up was shown. Equality and hashing use liveId alone, so sets and
 * lists match items by show, whatever their date or count.
 */
package com.yunos.tv.entity;

/**
 * A live show whose start pop-up was shown, and how often (liveStatus counts the showings).
 */
public class LivePopItem {
    public String liveId;
    public long date;
    public int liveStatus;

    /** Items are the same live show when their ids match. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof LivePopItem && liveId != null && liveId.equals(((LivePopItem) obj).liveId);
    }

    @Override
    public int hashCode() {
        return liveId == null ? 0 : liveId.hashCode();
    }
}
