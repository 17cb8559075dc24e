// Stub: stand-in for the maker's security guard SDK (not served): user data the SDK keeps.
package com.taobao.wireless.security.sdk.datacollection;

public interface IDataCollectionComponent {
    boolean setNick(String nick);

    String getNick();
}
