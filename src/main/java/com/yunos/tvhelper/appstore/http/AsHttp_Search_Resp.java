/*
 * Search reply with a result list and a hot list; isValidResp never rejects it, but it removes
 * invalid entries from both lists in place.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.data.SearchAppDO;

import java.util.ArrayList;
import java.util.List;

public class AsHttp_Search_Resp extends AsHttpBaseResp {

    public List<SearchAppDO> appList = new ArrayList<SearchAppDO>();
    public List<SearchAppDO> hotList = new ArrayList<SearchAppDO>();
    public int isNormal;
    public long items;
    public int itemsPerPage;
    public int page;
    public int hasResult;

    @Override
    public boolean isValidResp() {
        boolean bSucc = false;

        do {
            if (!check_searchList(appList)) {
                LogEx.i(tag(), "check app list failed");
                break;
            }

            if (!check_searchList(hotList)) {
                LogEx.i(tag(), "check hot list failed");
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

    /**
     * Always returns true: a null list is only logged. Invalid items are gathered first and
     * removed afterwards, because removing them inside the for-each loop would throw
     * ConcurrentModificationException. For example, with three items of which one fails isValid,
     * the list keeps the other two.
     */
    private boolean check_searchList(List<SearchAppDO> list) {
        do {
            if (list == null) {
                LogEx.e(tag(), "null list");
                break;
            }

            ArrayList<SearchAppDO> invalids = new ArrayList<SearchAppDO>();

            for (SearchAppDO iter : list) {
                if (!iter.isValid()) {
                    invalids.add(iter);
                }
            }

            list.removeAll(invalids);
        } while (false);

        return true;
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
