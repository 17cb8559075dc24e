/*
 * Holds the traced-status reply as one integer result. The check always returns true.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaIsProgramTracedResp implements MtopPublic.IMtopDo {
	public int result;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
