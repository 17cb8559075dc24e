/*
 * Request object that fetches user details by sending both an access token and a yktk; its own
 * validity check accepts every value, including null.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaAccountGetYoukuUserInfoReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.yunos.alitvvideo.ta.account.getYoukuUserInfo";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public String access_token;
    public String yktk;

}
