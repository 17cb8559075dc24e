// Stub: stand-in for the maker's file uploader SDK (not served): prints the uploader's log.
package com.uploader.portal;

import android.util.Log;

public class UploaderLogImpl {
    private boolean mEnableTLog = true;

    public void setEnableTLog(boolean enable) {
        mEnableTLog = enable;
    }

    public void print(int level, String tag, String msg) {
        Log.println(level, tag, String.valueOf(msg));
    }
}
