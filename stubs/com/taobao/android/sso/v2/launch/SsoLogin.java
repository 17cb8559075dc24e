/*
 * Stand-in for the Taobao single sign-on SDK (the maker's sign-in service, not served and not
 * rebuilt). A result intent carries "sso_result"="success" or an error; signing in with it
 * completes on this phone and is announced with the SDK's local broadcasts
 * (com.ali.user.sdk.login.SUCCESS / FAIL).
 */
package com.taobao.android.sso.v2.launch;

import android.content.Intent;

import com.taobao.android.sso.v2.launch.exception.SSOException;

public class SsoLogin {
    public static final String EXTRA_RESULT = "sso_result";
    public static final String RESULT_SUCCESS = "success";

    /**
     * Tells the listener how the sign-on that sent this intent ended.
     */
    public static void handleResultIntent(ILoginListener listener, Intent intent) {
        if (null == listener) {
            return;
        }
        String result = null == intent ? null : intent.getStringExtra(EXTRA_RESULT);
        if (RESULT_SUCCESS.equals(result)) {
            listener.onSuccess(intent);
        } else {
            listener.onFail(new SSOException(null == result ? "no sso result" : result));
        }
    }
}
