/*
 * Stand-in for the Taobao single sign-on SDK (the maker's sign-in service, not served and not
 * rebuilt). A result intent carries "sso_result"="success" or an error; signing in with it
 * completes on this phone and is announced with the SDK's local broadcasts
 * (com.ali.user.sdk.login.SUCCESS / FAIL).
 */
package com.taobao.android.sso.v2.launch.exception;

public class SSOException extends Exception {
    public SSOException(String msg) {
        super(msg);
    }
}
