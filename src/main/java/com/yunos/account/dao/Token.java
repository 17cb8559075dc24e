/*
 * Holds account login credentials and tokens, with an expiry value kept behind accessors.
 */
package com.yunos.account.dao;

public class Token {
    public String access_token;
    public String appKey;
    public String appSecret;
    public String kp;
    public String loginId;
    public String mtopEcode;
    public String mtopSid;
    public String mtopSsoToken;
    private long mExpireIn;
    public String refreshToken;

    public void setExpireIn(long time) {
        this.mExpireIn = time;
    }

    public long getExpireIn() {
        return this.mExpireIn;
    }

    public Token() {
    }

    /**
     * A null source leaves every string null and the expiry at zero. Non-null strings are copied
     * through new String while null ones stay null; refreshToken shares the same reference, and
     * mExpireIn is copied as a value.
     */
    public Token(Token token) {
        if (token != null) {
            if (token.loginId != null) {
                this.loginId = new String(token.loginId);
            }
            if (token.kp != null) {
                this.kp = new String(token.kp);
            }
            if (token.access_token != null) {
                this.access_token = new String(token.access_token);
            }
            if (token.appKey != null) {
                this.appKey = new String(token.appKey);
            }
            if (token.appSecret != null) {
                this.appSecret = new String(token.appSecret);
            }
            if (token.mtopSsoToken != null) {
                this.mtopSsoToken = new String(token.mtopSsoToken);
            }
            if (token.mtopSid != null) {
                this.mtopSid = new String(token.mtopSid);
            }
            if (token.mtopEcode != null) {
                this.mtopEcode = new String(token.mtopEcode);
            }
            this.mExpireIn = token.mExpireIn;
            this.refreshToken = token.refreshToken;
        }
    }

    public boolean isAvailable() {
        // Only kp and access_token are checked, and both must be non-null and non-empty; mExpireIn
        // is not consulted, so an expired token can still count as available.
        return (this.kp == null || this.kp.length() == 0 || this.access_token == null || this.access_token.length() == 0) ? false : true;
    }
}
