/*
 * Stand-in for the Phenix image loader's failure event (maker's SDK, not served).
 */
package com.taobao.phenix.intf.event;

public class FailPhenixEvent {
    private final String mUrl;
    private final Throwable mCause;

    public FailPhenixEvent(String url, Throwable cause) {
        mUrl = url;
        mCause = cause;
    }

    public String getUrl() {
        return mUrl;
    }

    public Throwable getCause() {
        return mCause;
    }
}
