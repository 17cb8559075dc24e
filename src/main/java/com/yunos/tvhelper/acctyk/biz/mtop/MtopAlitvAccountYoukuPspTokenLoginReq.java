/*
 * One request: the stoken to trade, plus the API name, version and flags kept as instance fields.
 * No session is required, and the request counts as valid only when stoken passes
 * StrUtil.isValidStr.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Trades the passport's stoken for an access token.
 */
public class MtopAlitvAccountYoukuPspTokenLoginReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.alitv.account.youku.pspTokenLogin";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String stoken;

    @Override
    public boolean checkValidMtopDo() {
        return StrUtil.isValidStr(stoken);
    }
}
