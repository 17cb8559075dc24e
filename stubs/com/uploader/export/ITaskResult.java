// Stub: stand-in for the maker's file uploader SDK (not served): where an uploaded file can be read.
package com.uploader.export;

public interface ITaskResult {
    String getFileUrl();
}
