// Stub: stand-in for the maker's channel provider (not served); this build is no Google Play build.
package com.youku.middlewareservice.provider;

public class ChannelProviderProxy {
    public static boolean isGooglePlayChannel() {
        return false;
    }
}
