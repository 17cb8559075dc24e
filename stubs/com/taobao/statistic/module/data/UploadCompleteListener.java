// Stub: stand-in for the maker's TBS statistic SDK (not served): told when an upload thread ends.
package com.taobao.statistic.module.data;

public interface UploadCompleteListener {
    void onUploadComplete();
}
