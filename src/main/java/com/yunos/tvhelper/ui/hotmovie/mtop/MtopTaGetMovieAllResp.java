/*
 * Receives a program-list reply: paging counters, a ProgramDO list, a PlayerDO list named data,
 * and a hasNext flag.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.PlayerDO;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;

import java.util.List;

public class MtopTaGetMovieAllResp implements MtopPublic.IMtopDo {
	public int curPage;
    public int total;
    public int totalPage;
    public List<ProgramDO> programList;
    public List<PlayerDO> data;
    public boolean hasNext;
    
    /**
     * Returns true even when both lists are null or the counters are zero.
     */
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
