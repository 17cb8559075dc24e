// Stub: stand-in for the maker's UT analytics SDK (not served): signs with an HMAC-SHA1 keyed by
// the app key, where the real one asks the security guard SDK.
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication extends UTBaseRequestAuthentication {

    public UTSecuritySDKRequestAuthentication(String appkey) {
        super(appkey, appkey);
    }
}
