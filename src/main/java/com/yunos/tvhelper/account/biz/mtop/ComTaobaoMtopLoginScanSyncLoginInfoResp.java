/*
 * Response body for the sync-login-info call; it has no fields, so any reply passes the validity
 * check.
 */
package com.yunos.tvhelper.account.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class ComTaobaoMtopLoginScanSyncLoginInfoResp implements MtopPublic.IMtopDo {

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
