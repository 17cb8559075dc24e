/*
 * Response object for the same Mtop call; it carries no fields, and its validity check always
 * passes.
 */
package com.yunos.tvhelper.support.biz.taid;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaTaidUpdateResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
