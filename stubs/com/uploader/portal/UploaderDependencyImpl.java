// Stub: stand-in for the maker's file uploader SDK (not served): joins environment, log and statistics.
package com.uploader.portal;

import android.content.Context;

import com.uploader.export.IUploaderDependency;

public class UploaderDependencyImpl implements IUploaderDependency {
    private final UploaderEnvironmentImpl2 mEnv;
    private final UploaderLogImpl mLog;
    private final UploaderStatisticsImpl mStat;

    public UploaderDependencyImpl(Context ctx, UploaderEnvironmentImpl2 env, UploaderLogImpl log,
                                  UploaderStatisticsImpl stat) {
        mEnv = env;
        mLog = log;
        mStat = stat;
    }

    @Override
    public String getStoreDir() {
        return mEnv.getStoreDir();
    }

    @Override
    public void log(int level, String tag, String msg) {
        mLog.print(level, tag, msg);
    }

    @Override
    public void onUploadEnd(String bizType, boolean ok, long bytes) {
        mStat.onUploadEnd(bizType, ok, bytes);
    }
}
