/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt).
 */
package com.ali.user.mobile.login.service.impl;

public class FingerprintLoginServiceImpl {
    private static final FingerprintLoginServiceImpl sInst = new FingerprintLoginServiceImpl();

    public static FingerprintLoginServiceImpl getInstance() {
        return sInst;
    }

    /**
     * No fingerprint sign-in in the stand-in.
     */
    public boolean canUseFingerprintLogin() {
        return false;
    }
}
