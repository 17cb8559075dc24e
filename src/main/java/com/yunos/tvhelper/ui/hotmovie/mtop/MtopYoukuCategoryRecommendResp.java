/*
 * Paged recommendation response: itemList holds the items, while pageSize, totalPage, pageNo and
 * totalSize come back as strings, so callers must parse them before doing arithmetic.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.MovieCategoryProgramDO;

import java.util.List;

public class MtopYoukuCategoryRecommendResp implements MtopPublic.IMtopDo {
    public List<MovieCategoryProgramDO> itemList;

    public String pageSize;

    public String totalPage;

    public String pageNo;

    public String totalSize;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
