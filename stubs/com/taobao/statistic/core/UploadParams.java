// Stub: stand-in for the maker's TBS statistic SDK (not served): how a record package is built.
package com.taobao.statistic.core;

public class UploadParams {
    private boolean mDelay;

    public void setDelay(boolean delay) {
        mDelay = delay;
    }

    public boolean isDelay() {
        return mDelay;
    }
}
