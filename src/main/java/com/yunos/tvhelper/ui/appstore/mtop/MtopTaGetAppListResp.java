/*
 * Paged app list response: hasNext, totalPage, curPage and total describe paging, result holds
 * CategoryDO and list holds AppDO items; checkValidMtopDo returns true for any content.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.appstore.data.AppDO;
import com.yunos.tvhelper.ui.appstore.data.CategoryDO;

import java.util.List;

public class MtopTaGetAppListResp implements MtopPublic.IMtopDo {

    public boolean hasNext;
    public int totalPage;
    public int curPage;
    public int total;
    public List<CategoryDO> result;
    public List<AppDO> list;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
