// Stub: account events of the maker's OTT account SDK (not served).
package com.youku.ott.account;

public interface IPassportCallback {
    void onTokenRefreshed(String oldToken, String newToken);

    void onUserLogin();

    void onUserLogout();

    void onExpireLogout();
}
