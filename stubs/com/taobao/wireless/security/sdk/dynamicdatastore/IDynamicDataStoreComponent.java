// Stub: stand-in for the maker's security guard SDK (not served): values the app stores at run
// time.
package com.taobao.wireless.security.sdk.dynamicdatastore;

public interface IDynamicDataStoreComponent {
    boolean putString(String key, String value);

    String getString(String key);

    void removeString(String key);
}
