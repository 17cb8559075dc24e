/*
 * Response for the danmu profile call, holding a single danmu_enable flag.
 */
package com.yunos.tvhelper.immersive.biz.main.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopYunosTvpublicDanmuProfileResp implements MtopPublic.IMtopDo {

    public boolean danmu_enable;

    /**
     * Validation always succeeds, so a false flag is accepted the same as true.
     */
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
