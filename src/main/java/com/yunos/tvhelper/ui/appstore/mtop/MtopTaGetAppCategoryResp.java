/*
 * Response holding the list of CategoryDO items for the category call; validation returns true
 * even when result is null.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.appstore.data.CategoryDO;

import java.util.List;

public class MtopTaGetAppCategoryResp implements MtopPublic.IMtopDo {

    public List<CategoryDO> result;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
