// Stub: stand-in for the maker's file uploader SDK (not served): one file to upload.
package com.uploader.export;

import java.util.Map;

public interface IUploaderTask {
    String getFilePath();

    String getBizType();

    String getFileType();

    Map<String, String> getMetaInfo();
}
