/*
 * Response to the program list request: paging counters (current page, total pages, total count,
 * hasNext) plus lists of players and programs; validation always accepts.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.PlayerDO;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;

import java.util.List;

public class MtopTaGetProgramListResp implements MtopPublic.IMtopDo {

    public int totalPage;
    public boolean hasNext;
    public int total;
    public List<PlayerDO> data;
    public int curPage;
    public List<ProgramDO> programList;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
