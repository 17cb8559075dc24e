/*
 * Stand-in for the carrier number-auth SDK (one-tap sign-in by the SIM's number; a sign-in service,
 * not served and not rebuilt). There is no carrier gateway here: the environment reports no 4G
 * auth and every token request fails with code "600008" (no gateway), which the app handles.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String data);

    void onTokenFailed(String data);
}
