// Stub: stand-in for the maker's file uploader SDK (not served): where uploads are kept on this device.
package com.uploader.portal;

import android.content.Context;

import java.io.File;

public class UploaderEnvironmentImpl2 {
    private final Context mCtx;

    public UploaderEnvironmentImpl2(Context ctx) {
        mCtx = ctx;
    }

    public String getStoreDir() {
        return new File(mCtx.getFilesDir(), "aus_uploads").getAbsolutePath();
    }
}
