// Stub: stand-in for the maker's file uploader SDK (not served): counts uploads.
package com.uploader.portal;

public class UploaderStatisticsImpl {
    private int mOk;
    private int mFailed;
    private long mBytes;

    public synchronized void onUploadEnd(String bizType, boolean ok, long bytes) {
        if (ok) {
            mOk++;
        } else {
            mFailed++;
        }
        mBytes += bytes;
    }
}
