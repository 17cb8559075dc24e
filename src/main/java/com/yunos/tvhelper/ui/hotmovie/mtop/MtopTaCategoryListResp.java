/*
 * Response holding the category list for the category-list API; checkValidMtopDo accepts any
 * result, including a null list.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.MovieCategoryDO;

import java.util.List;

public class MtopTaCategoryListResp implements MtopPublic.IMtopDo {
    public List<MovieCategoryDO> categoryList;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
