/*
 * Stand-in for the carrier number-auth SDK (one-tap sign-in by the SIM's number; a sign-in service,
 * not served and not rebuilt). There is no carrier gateway here: the environment reports no 4G
 * auth and every token request fails with code "600008" (no gateway), which the app handles.
 */
package com.mobile.auth.gatewayauth.model;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
