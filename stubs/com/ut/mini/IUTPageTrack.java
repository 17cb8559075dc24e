// Stub: page-tracking interface of the maker's UT analytics SDK (not served): a page object tells
// the tracker its name, referrer and properties.
package com.ut.mini;

import java.util.Map;

public interface IUTPageTrack {
    String getReferPage();

    String getPageName();

    Map<String, String> getPageProperties();
}
