/*
 * Receives the access-trace reply into a single DataDo field. Its validity check returns true even
 * while data is still null.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.DataDo;

public class MtopTaAccessTraceProgramResp implements MtopPublic.IMtopDo {
	public DataDo data;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
