/*
 * Response for the mark-as-read call; it carries no fields and its validity check always returns
 * true.
 */
package com.yunos.tvhelper.push.biz.main.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class ReadMsgByIdResp implements MtopPublic.IMtopDo {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
