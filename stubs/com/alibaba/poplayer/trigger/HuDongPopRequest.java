// Stub: stand-in for the maker's PopLayer SDK (not served): a request made from a configured layer.
package com.alibaba.poplayer.trigger;

import com.alibaba.poplayer.layermanager.PopRequest;

public class HuDongPopRequest extends PopRequest {
    private final BaseConfigItem mConfigItem;

    public HuDongPopRequest(int domain, BaseConfigItem configItem) {
        super(domain);
        mConfigItem = configItem;
    }

    public BaseConfigItem getConfigItem() {
        return mConfigItem;
    }
}
