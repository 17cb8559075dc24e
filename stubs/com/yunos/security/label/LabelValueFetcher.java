// Stub: value lookup of the maker's device-label SDK (not served): values come from the fetcher
// the app registered.
package com.yunos.security.label;

public class LabelValueFetcher {
    private static IBizPropertyFetcher sFetcher;
    private static boolean sUseTvTaobaoUUID;

    public static void setBizPropertyFetcher(IBizPropertyFetcher fetcher) {
        sFetcher = fetcher;
    }

    public static void useTvTaobaoUUID(boolean use) {
        sUseTvTaobaoUUID = use;
    }

    public static boolean isUseTvTaobaoUUID() {
        return sUseTvTaobaoUUID;
    }

    public static String fetch(String name, String extension) {
        IBizPropertyFetcher f = sFetcher;
        return f == null ? null : f.getPropertyValue(name, extension);
    }
}
