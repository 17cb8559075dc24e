/*
 * Holds one serializable value under a fixed key, with status flags and two update stamps. The
 * fields are plain and unsynchronized, so threads that share a unit must coordinate their access.
 */
package com.youku.raptor.framework.data;

import java.io.Serializable;

/**
 * One cached entry of DataProvider: the data, whether it is stale (not fresh from the server) or
 * already used, and when the server last delivered it.
 */
public class CacheUnit implements Serializable {
    /**
     * Final, so a unit stays under the key it was made for; only the data, flags and stamps
     * change.
     */
    private final String key;
    private Serializable data;
    private boolean dataExpired;
    private boolean dataUsed;
    /**
     * Both stamps are only stored here; callers choose their values.
     */
    private long updatedTimeClock;
    private long updatedTimeSystem;

    public CacheUnit(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public boolean isDataExpired() {
        return dataExpired;
    }

    public void setDataExpired(boolean dataExpired) {
        this.dataExpired = dataExpired;
    }

    public boolean isDataUsed() {
        return dataUsed;
    }

    public void setDataUsed(boolean dataUsed) {
        this.dataUsed = dataUsed;
    }

    public long getUpdatedTimeClock() {
        return updatedTimeClock;
    }

    public void setUpdatedTimeClock(long updatedTimeClock) {
        this.updatedTimeClock = updatedTimeClock;
    }

    public long getUpdatedTimeSystem() {
        return updatedTimeSystem;
    }

    public void setUpdatedTimeSystem(long updatedTimeSystem) {
        this.updatedTimeSystem = updatedTimeSystem;
    }

    @Override
    public String toString() {
        // Leaves out the data and the stamps, so logging a unit does not print the cached value.
        return "CacheUnit[" + key + ", expired=" + dataExpired + ", used=" + dataUsed + "]";
    }
}
