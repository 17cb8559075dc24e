/*
 * Response object for the yktk lookup, with the result string held in data. Its validity check
 * accepts the response only when data passes StrUtil.isValidStr, and logs an error otherwise.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopAccountYoukuServiceGetYktkByAccessTokenResp implements MtopPublic.IMtopDo {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        boolean bSucc = false;

        do {

            if (!StrUtil.isValidStr(data)) {
                LogEx.e(tag(), "null yktk data");
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

    public String data;

}
