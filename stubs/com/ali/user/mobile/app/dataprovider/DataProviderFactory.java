/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt): a sign-in asked of it fails with "sign-in service unavailable", which the app handles.
 */
package com.ali.user.mobile.app.dataprovider;

public class DataProviderFactory {
    private static final DataProvider sProvider = new DataProvider();

    public static DataProvider getDataProvider() {
        return sProvider;
    }

    public static class DataProvider {
        /** The Taobao site. */
        public int getSite() {
            return 0;
        }
    }
}
