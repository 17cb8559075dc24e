/*
 * Reply listing apps for one simulator with paging numbers; isValidResp accepts it only when the
 * name is non-empty, the counts are in range and every app passes its own check.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.appstore.data.SimulatorAppDO;

import java.util.ArrayList;
import java.util.List;

public class AsHttp_SimulatorApp_Resp extends AsHttpBaseResp {

    public String simulatorName;
    public List<SimulatorAppDO> appList = new ArrayList<SimulatorAppDO>();
    public int items;
    public int itemsPerPage;
    public int page;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean isValidResp() {
        // Name and paging are checked before the list, and the first failure ends the check; for
        // example simulatorName "x", items 0, itemsPerPage 10, page 1 and an empty appList pass.
        boolean bSucc = false;

        do {
            if (!StrUtil.isValidStr(simulatorName)) {
                LogEx.e(tag(), "invalid simulatorName");
                break;
            }

            if (items < 0) {
                LogEx.e(tag(), "invalid items: " + items);
                break;
            }

            if (itemsPerPage <= 0) {
                LogEx.e(tag(), "invalid itemsPerPage: " + itemsPerPage);
                break;
            }

            // Page numbers must start at 1; a page of 0 or below rejects the reply.
            if (page <= 0) {
                LogEx.e(tag(), "invalid page: " + page);
                break;
            }

            if (!check_appList()) {
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

    /**
     * An empty list passes; one invalid app rejects the whole reply rather than being dropped.
     */
    private boolean check_appList() {
        boolean bSucc = false;

        do {
            if (appList == null) {
                LogEx.e(tag(), "null app list");
                break;
            }

            boolean bPassed = true;
            for (SimulatorAppDO iter : appList) {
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
