/*
 * Holds the play-log clear reply as one integer result. Every instance passes the validity check.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaClearUserPlayLogResp implements MtopPublic.IMtopDo {
	public int result;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
