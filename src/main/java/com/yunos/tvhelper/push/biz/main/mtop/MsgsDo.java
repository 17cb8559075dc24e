package com.yunos.tvhelper.push.biz.main.mtop;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.LinkedList;
import java.util.List;

/**
 * A missing list is replaced with an empty one, so a page with no list passes and callers can
 * iterate without a null check.
 */
public class MsgsDo implements MtopPublic.IMtopDo {

    public List<MsgDo> list;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        if (null == this.list) {
            this.list = new LinkedList<MsgDo>();
        }

        boolean R = true;

        // a empty attr I set as empty LinkedList, so if it's not set explicitly,
        // it can pass the valid check (like a struct in c)

        for (MsgDo msg : this.list) {
            // Stops at the first bad entry; one invalid message fails the whole page.
            if (!msg.checkValidMtopDo()) {
                R = false;
                LogEx.e(tag(), "invalid msg: " + JSON.toJSONString(msg));
                break;
            }
        }

        return R;
    }

}
