// Stub: stand-in for the maker's PopLayer SDK (not served): takes PopLayer's log.
package com.alibaba.poplayer.norm;

public interface ILogAdapter {
    void Logi(String fmt, Object... args);

    void Loge(String msg);
}
