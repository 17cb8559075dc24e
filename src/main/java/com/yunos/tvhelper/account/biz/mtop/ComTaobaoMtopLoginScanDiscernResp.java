/*
 * Response body for the scan discern call, whose only payload is a token.
 */
package com.yunos.tvhelper.account.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class ComTaobaoMtopLoginScanDiscernResp implements MtopPublic.IMtopDo {
    public String token;

    @Override
    public boolean checkValidMtopDo() {
        // Validity rests on the token alone: a null or invalid token logs an error and fails the
        // check, and any other value passes.
        boolean bSucc = false;
        if (!StrUtil.isValidStr(token)) {
            LogEx.e(tag(), "null token");
            bSucc = false;
        } else {
            bSucc = true;
        }
        return bSucc;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
