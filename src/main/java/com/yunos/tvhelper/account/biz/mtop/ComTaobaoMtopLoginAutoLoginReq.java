/*
 * Request body for the auto-login call. TbAutoLoginBiz fills in the token, the numeric user id,
 * apdid, the umid token and needCookie, then sends it through the mtop API.
 */
package com.yunos.tvhelper.account.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class ComTaobaoMtopLoginAutoLoginReq extends MtopPublic.MtopBaseReq {
    public String autoLoginToken;
    public long userId;
    public String apdid;
    public String umidToken;
    public String deviceKey;
    public boolean needCookie;

    public String apiReferer;

    public static String API_NAME = "com.taobao.mtop.login.autoLogin";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = true;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
