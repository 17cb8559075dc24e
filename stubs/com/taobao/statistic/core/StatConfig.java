// Stub: stand-in for the maker's TBS statistic SDK (not served): the folder of one resource's
// records, with its upload list and its common properties.
package com.taobao.statistic.core;

import android.content.Context;

import com.taobao.statistic.core.storage.PersistentProperties;

import java.io.File;

public class StatConfig {
    private File mDir;
    private PersistentProperties mUpload;
    private PersistentProperties mCommon;

    public StatConfig(Context ctx, String resourceIdentifier, String path) {
        mDir = new File(new File(ctx.getFilesDir(), path), String.valueOf(resourceIdentifier));
        mUpload = new PersistentProperties(new File(mDir, "upload.properties"));
        mCommon = new PersistentProperties(new File(mDir, "common.properties"));
    }

    public File getRecordDir() {
        return new File(mDir, "records");
    }

    public PersistentProperties getUploadProperties() {
        return mUpload;
    }

    public PersistentProperties getCommonProperties() {
        return mCommon;
    }

    public void release() {
        mUpload = null;
        mCommon = null;
    }
}
