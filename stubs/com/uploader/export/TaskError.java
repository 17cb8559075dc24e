// Stub: stand-in for the maker's file uploader SDK (not served): why an upload failed.
package com.uploader.export;

public class TaskError {
    public String code;
    public String info;

    public TaskError(String code, String info) {
        this.code = code;
        this.info = info;
    }

    @Override
    public String toString() {
        return code + ": " + info;
    }
}
