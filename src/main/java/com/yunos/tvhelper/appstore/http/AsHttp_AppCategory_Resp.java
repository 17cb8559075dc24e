/*
 * Response to the category app list request; isValidResp accepts it only when every listed app,
 * the category description and the paging numbers pass, and it logs the first failure.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.data.AppCollection;
import com.yunos.tvhelper.appstore.data.AppListDO;

import java.util.ArrayList;
import java.util.List;

public class AsHttp_AppCategory_Resp extends AsHttpBaseResp {

    public AppCollection catDesc;
    public List<AppListDO> appList = new ArrayList<AppListDO>();
    public int items;
    public int itemsPerPage;
    public int page;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean isValidResp() {
        // Checks run in order and stop at the first failure; for example items 0, itemsPerPage 20
        // and page 1 pass, while page 0 fails.
        boolean bSucc = false;

        do {
            if (!check_appList()) {
                break;
            }

            if (catDesc == null || !catDesc.isValid()) {
                LogEx.e(tag(), "invalid catDesc");
                break;
            }

            // Zero items is allowed, so an empty category still counts as valid.
            if (items < 0) {
                LogEx.e(tag(), "invalid items: " + items);
                break;
            }

            if (itemsPerPage <= 0) {
                LogEx.e(tag(), "invalid itemsPerPage: " + itemsPerPage);
                break;
            }

            if (page <= 0) {
                LogEx.e(tag(), "invalid page: " + page);
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

    /**
     * An empty list passes, but one invalid app rejects the whole response; the search response
     * instead drops invalid items.
     */
    private boolean check_appList() {
        boolean bSucc = false;

        do {
            if (appList == null) {
                LogEx.e(tag(), "null app list");
                break;
            }

            boolean bPassed = true;
            for (AppListDO iter : appList) {
                if (!iter.isValid()) {
                    bPassed = false;
                    break;
                }
            }
            if (!bPassed) {
                LogEx.e(tag(), "error check category list");
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

}
