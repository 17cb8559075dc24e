// Stub: stand-in for the maker's Orange remote-config SDK (not served): told of a namespace whose
// configs changed.
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> args);
}
