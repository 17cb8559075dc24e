// Stub: stand-in for the maker's ad provider (not served). No ad bundle exists here, so loading one
// fails with an exception the caller handles.
package com.youku.middlewareservice.provider.youku.ad;

public class YoukuAdProviderProxy {
    public static void loadBundleSync(String bundleName) {
        throw new IllegalStateException("no ad bundle available: " + bundleName);
    }
}
