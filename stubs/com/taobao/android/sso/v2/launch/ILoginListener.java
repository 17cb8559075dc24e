/*
 * Stand-in for the Taobao single sign-on SDK (the maker's sign-in service, not served and not
 * rebuilt). A result intent carries "sso_result"="success" or an error; signing in with it
 * completes on this phone and is announced with the SDK's local broadcasts
 * (com.ali.user.sdk.login.SUCCESS / FAIL).
 */
package com.taobao.android.sso.v2.launch;

import android.content.Intent;

import com.taobao.android.sso.v2.launch.exception.SSOException;

public interface ILoginListener {
    void onSuccess(Intent intent);

    void onFail(SSOException e);
}
