/*
 * Data object for one program entry in an mtop response. It carries one picture URL and counts as
 * valid only when that URL passes StrUtil.isValidStr. MtopTaGetProgramAdvertResp relies on that
 * check.
 */
package com.yunos.tvhelper.immersive.biz.main.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopProgramDo implements MtopPublic.IMtopDo {

    public String picUrl;

    @Override
    public boolean checkValidMtopDo() {

        // A missing or invalid URL is logged and rejects the whole object.
        if (!StrUtil.isValidStr(picUrl)) {
            LogEx.e(tag(), "invalid pic url");
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("url: ").append(picUrl);
        return builder.toString();
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
