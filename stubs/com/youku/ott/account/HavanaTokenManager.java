// Stub: proxy-token store of the maker's OTT account SDK (not served). There is no account server
// here, so no proxy token is issued (an empty result bundle).
package com.youku.ott.account;

import android.os.Bundle;

public class HavanaTokenManager {
    public Bundle syncGetProxyToken(String appKey) {
        return new Bundle();
    }

    public void clearProxyTokenCache(String appKey) {
    }
}
