/*
 * One layout module of the home response. It is valid only when chunkList is non-empty and every
 * chunk passes its own check. The id, name, module, sort and version fields are not checked.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class MtopTaHomeLayout  implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }
    
    @Override
    public boolean checkValidMtopDo() {
        boolean bSucc = false;
        
        // A null list and an empty list are treated the same way and both fail.
        if (null == chunkList || chunkList.isEmpty()) {
            LogEx.e(tag(), "no chunk list");
        } else {
            boolean bPassed = true;
            // Stops at the first invalid chunk. That chunk has already logged why it failed.
            for (MtopTaHomeChunk iter : chunkList) {
                if (!iter.checkValidMtopDo()) {
                    bPassed = false;
                    break;
                }
            }
            if (!bPassed) {
                LogEx.e(tag(), "check chunk list failed");
            } else {
                bSucc = true;
            }
        }
        
        return bSucc;
    }
    
    
    // -----------------
    public Long id;
    public String name;
    public Integer module;
    public Integer sort;
    public Integer version;
    public List<MtopTaHomeChunk> chunkList;
}
