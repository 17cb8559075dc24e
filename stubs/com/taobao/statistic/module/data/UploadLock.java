// Stub: stand-in for the maker's TBS statistic SDK (not served): when an upload of a resource
// began.
package com.taobao.statistic.module.data;

public class UploadLock {
    private final String mOwner;
    private final long mCreateTime;

    public UploadLock(String owner, long createTime) {
        mOwner = owner;
        mCreateTime = createTime;
    }

    public long getCreateTime() {
        return mCreateTime;
    }
}
