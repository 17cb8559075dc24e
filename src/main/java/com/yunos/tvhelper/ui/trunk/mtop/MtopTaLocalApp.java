/*
 * Data object for one local-app cell, with a check that decides whether the answer holding it is
 * accepted.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;

/**
 * One app cell of the local apps answer: its title, picture, the OpBizType name that decides
 * what a click does, the extra handed to that op, and the device ability code it needs (none
 * when empty).
 */
public class MtopTaLocalApp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        // Checks run in order and only the first failure is logged, so a cell with no title is
        // rejected before its bizType is looked at. bizType must name an OpBizType value, which
        // safeValueOf reports as null when it does not. img, extra and code are never checked and
        // may be null.
        boolean bSucc = false;

        if (!StrUtil.isValidStr(title)) {
            LogEx.e(tag(), "no title");
        } else if (null == UiAppDef.OpBizType.safeValueOf(bizType)) {
            LogEx.e(tag(), "invalid biz type: " + bizType);
        } else {
            bSucc = true;
        }

        return bSucc;
    }

    // -----------------------
    public String title;
    public String img;
    public String bizType;
    public String extra;
    public String code;
}
