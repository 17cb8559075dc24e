/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt): a sign-in asked of it fails with "sign-in service unavailable", which the app handles.
 */
package com.ali.user.mobile.model;

public class LoginParam {
    public String loginAccount;
    public String loginPassword;
    public String token;
    public String tokenType;
    public String nativeLoginType;
}
