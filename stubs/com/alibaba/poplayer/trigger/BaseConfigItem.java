// Stub: stand-in for the maker's PopLayer SDK (not served): one configured layer.
package com.alibaba.poplayer.trigger;

public class BaseConfigItem {
    public String uuid;
    public String url;
}
