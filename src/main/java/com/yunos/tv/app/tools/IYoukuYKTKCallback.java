/*
 * Callback contract for a token request, reporting either the token pair or an error code.
 */
package com.yunos.tv.app.tools;

/**
 * Result of asking for the logged-in user's token: the token, or an error code.
 */
public interface IYoukuYKTKCallback {
    void onSuccessPStoken(String ptoken, String stoken);

    void onFail(int errorCode);
}
