/*
 * Response wrapper for the message-type query. It is valid only when model is present and MsgsDo's
 * check passes; that check tests each contained MsgDo and stops at the first invalid one.
 */
package com.yunos.tvhelper.push.biz.main.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class QueryMsgsByTypeIdResp implements MtopPublic.IMtopDo {

    public MsgsDo model;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        if (null == this.model) {
            LogEx.e(tag(), "null model");
            return false;
        }

        if (!this.model.checkValidMtopDo()) {
            LogEx.e(tag(), "invalid model");
            return false;
        }

        return true;
    }

}
