/*
 * Response wrapper for the program advert call. It is valid only when it holds a program object
 * that in turn passes its own picture URL check.
 */
package com.yunos.tvhelper.immersive.biz.main.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetProgramAdvertResp implements MtopPublic.IMtopDo {

    public MtopProgramDo program;

    @Override
    public boolean checkValidMtopDo() {

        // The null test runs first, so the nested check is never called on a missing program.
        if (null == program || !program.checkValidMtopDo()) {
            LogEx.e(tag(), "invalid program do");
            return false;
        }

        return true;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
