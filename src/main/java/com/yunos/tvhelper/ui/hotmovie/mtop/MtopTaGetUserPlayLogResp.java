/*
 * Receives the user play-log reply as a HistoryProgramDO list named result. The list is null until
 * it is filled, and the validity check still returns true.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.HistoryProgramDO;

import java.util.List;

public class MtopTaGetUserPlayLogResp implements MtopPublic.IMtopDo {
	public List<HistoryProgramDO> result;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
