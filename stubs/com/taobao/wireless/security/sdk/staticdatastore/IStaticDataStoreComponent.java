// Stub: stand-in for the maker's security guard SDK (not served): the app's fixed keys and data.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index);

    String getExtraData(String key);
}
