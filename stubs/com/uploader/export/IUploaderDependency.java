// Stub: stand-in for the maker's file uploader SDK (not served): the environment, log and statistics the uploader uses.
package com.uploader.export;

public interface IUploaderDependency {
    String getStoreDir();

    void log(int level, String tag, String msg);

    void onUploadEnd(String bizType, boolean ok, long bytes);
}
