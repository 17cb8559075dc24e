// Stub: property source of the maker's device-label SDK (not served): the app answers the values
// of named device properties.
package com.yunos.security.label;

public interface IBizPropertyFetcher {
    String getPropertyValue(String name, String extension);
}
