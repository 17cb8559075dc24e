/*
 * Request object that sends a refresh token in refresh_token to get a new access token; its
 * validity check returns true for any value.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaAccountRefreshYoukuAccessTokenReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.yunos.alitvvideo.ta.account.refreshYoukuAccessToken";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public String refresh_token;

}
