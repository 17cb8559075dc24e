/*
 * Response for the per-day program list call, holding the returned category program entries and
 * page info. Validation accepts every response, even one with null fields.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.MovieCategoryProgramDO;
import com.yunos.tvhelper.ui.hotmovie.data.MovieListPageInfoDO;

import java.util.List;

public class MtopTaProgramlistByDayResp implements MtopPublic.IMtopDo{
    public List<MovieCategoryProgramDO> boList;
    public MovieListPageInfoDO pageInfo;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
