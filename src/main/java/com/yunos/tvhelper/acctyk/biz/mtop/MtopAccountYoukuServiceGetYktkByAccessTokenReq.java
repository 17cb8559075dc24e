/*
 * Request object that looks up a yktk for an access token; accessToken is its only parameter, and
 * its own validity check returns true for any value.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopAccountYoukuServiceGetYktkByAccessTokenReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = "com.ali.tv.account.client.service.AccountYoukuService.getYktkByAccessToken";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public String accessToken;

}
