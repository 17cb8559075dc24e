/*
 * One home entry shown on the main page. It is valid only when title is non-empty and bizType is a
 * name that OpBizType.safeValueOf accepts. Description, img, extra and the numeric fields are not
 * checked, even though the exhibit fragment uses description, img and extra.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;

public class MtopTaHome implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }
    
    @Override
    public boolean checkValidMtopDo() {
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
    
    
    // --------------
    public Long id;
    public String title;
    public String description;
    public String img;
    public Integer sort;
    public String bizType;
    public String extra;
}
