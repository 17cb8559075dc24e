// Stub: stand-in for the maker's AliNN face-detection SDK (not served); no detection engine runs here.
package com.taobao.android.alinnkit.intf;

public interface NetPreparedListener<T> {
    void onSucceeded(T net);

    void onProgressUpdate(int progress);

    void onFailed(Throwable throwable);
}
