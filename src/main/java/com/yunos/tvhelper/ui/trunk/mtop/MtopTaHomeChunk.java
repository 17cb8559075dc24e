/*
 * A chunk of home items. It is valid when type is in the range 0 to 4 and homeList is non-empty
 * with every item valid. Ratio is not checked.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class MtopTaHomeChunk implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }
    
    @Override
    public boolean checkValidMtopDo() {
        boolean bSucc = false;
        
        // A null type fails, as does any value outside 0 to 4 inclusive; for example, 5 or -1 are
        // rejected.
        if (null == type || type < 0 || type > 4) {
            LogEx.e(tag(), "invalid chunk type");
        } else if (null == homeList || homeList.isEmpty()) {
            LogEx.e(tag(), "no module list");
        } else {
            boolean bPassed = true;
            // Stops at the first invalid home item. That item has already logged its reason.
            for (MtopTaHome iter : homeList) {
                if (!iter.checkValidMtopDo()) {
                    bPassed = false;
                    break;
                }
            }
            if (!bPassed) {
                LogEx.e(tag(), "check home list failed");
            } else {
                bSucc = true;
            }
        }
        
        return bSucc;
    }
    
    // ----------------
    public Integer type;
    public Integer ratio;
    public List<MtopTaHome> homeList;
}
