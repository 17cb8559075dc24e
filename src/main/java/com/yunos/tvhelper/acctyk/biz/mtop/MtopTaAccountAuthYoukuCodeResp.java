/*
 * Response object for the authorization code exchange, carrying access token, expiry, refresh
 * token and token type. checkValidMtopDo tests the four fields in that order inside a
 * do-while(false) block. Each failing test logs its reason and breaks out, which leaves bSucc
 * false. bSucc becomes true only when every test passes. toString joins all four fields for
 * logging.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaAccountAuthYoukuCodeResp implements MtopPublic.IMtopDo {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        boolean bSucc = false;

        do {

            if (!StrUtil.isValidStr(accessToken)) {
                LogEx.e(tag(), "no access token");
                break;
            }

            if (expiresIn <= 0L) {
                LogEx.e(tag(), "invalid expires time");
                break;
            }

            if (!StrUtil.isValidStr(refreshToken)) {
                LogEx.e(tag(), "no refresh token");
                break;
            }

            if (!StrUtil.isValidStr(tokenType)) {
                LogEx.e(tag(), "no token type");
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

    public String accessToken;
    public long expiresIn;
    public String refreshToken;
    public String tokenType;

    @Override
    public String toString() {
        return "access token: " + accessToken + ", expired in: " + expiresIn
                + ", refresh token: " + refreshToken + ", token type: " + tokenType;
    }

}
