// Stub: the device-risk ("security body") part of the maker's security guard SDK (not served).
// Its tokens come from the maker's risk-control service, which is not part of this build.
package com.taobao.wireless.security.sdk.securitybody;

public interface ISecurityBodyComponent {
    /** The risk token for the request, or null when none can be made. */
    String getSecurityBodyData(String timestamp, String appKey);
}
