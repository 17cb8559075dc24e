/*
 * Stand-in for the Taobao single sign-on SDK (the maker's sign-in service, not served and not
 * rebuilt). A result intent carries "sso_result"="success" or an error; signing in with it
 * completes on this phone and is announced with the SDK's local broadcasts
 * (com.ali.user.sdk.login.SUCCESS / FAIL).
 */
package com.ali.user.mobile.info;

import java.util.UUID;

public class AppInfo {
    private static final AppInfo sInst = new AppInfo();
    private final String mApdid = UUID.randomUUID().toString();
    private final String mUmidToken = UUID.randomUUID().toString();

    public static AppInfo getInstance() {
        return sInst;
    }

    public String getApdid() {
        return mApdid;
    }

    public String getUmidToken() {
        return mUmidToken;
    }
}
