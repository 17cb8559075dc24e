/*
 * Stand-in for the Phenix image loader's request handle (maker's SDK, not served).
 */
package com.taobao.phenix.intf;

public class PhenixTicket {
    private volatile boolean mCancelled;

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
