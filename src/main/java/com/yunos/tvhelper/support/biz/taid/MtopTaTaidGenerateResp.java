/*
 * Carries no data and accepts itself unconditionally: checkValidMtopDo returns true, so any
 * response mapped to this type counts as valid.
 */
package com.yunos.tvhelper.support.biz.taid;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaTaidGenerateResp implements MtopPublic.IMtopDo {

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
