/*
 * Top of the home response tree. A response is valid only if it has at least one layout and every
 * layout passes its own check, which checks its chunks, which in turn check their home items. The
 * first failure stops the walk.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class MtopTaGetHomeResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }
    
    
    @Override
    public boolean checkValidMtopDo() {
        boolean bSucc = false;
        
        // A null list and an empty list are treated the same way and both fail.
        if (null == moduleList || moduleList.isEmpty()) {
            LogEx.e(tag(), "no module list");
        } else {
            boolean bPassed = true;
            // Stops at the first invalid layout. That layout has already logged its own reason.
            for (MtopTaHomeLayout iter : moduleList) {
                if (!iter.checkValidMtopDo()) {
                    bPassed = false;
                    break;
                }
            }
            if (!bPassed) {
                LogEx.e(tag(), "check module list failed");
            } else {
                bSucc = true;
            }
        }
        
        return bSucc;
    }
    
    
    // -----------------------
    public Integer version;
    public List<MtopTaHomeLayout> moduleList;
}
