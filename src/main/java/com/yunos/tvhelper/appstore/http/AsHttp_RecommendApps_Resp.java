/*
 * Reply with category and position lists; isValidResp accepts it only when both lists are non-null
 * and every element passes its own isValid, with categories checked first.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.data.AppCollection;
import com.yunos.tvhelper.appstore.data.InfoOfPosition;

import java.util.ArrayList;
import java.util.List;

public class AsHttp_RecommendApps_Resp extends AsHttpBaseResp {

    /**
     * The initializer means an absent key leaves an empty list, but an explicit JSON null replaces
     * it and fails the check.
     */
    public List<AppCollection> categoryList = new ArrayList<AppCollection>();
    public List<InfoOfPosition> dataList = new ArrayList<InfoOfPosition>();

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean isValidResp() {
        // check_dataList runs only after check_categoryList passes, so a failure logs just the
        // first bad list.
        boolean bSucc = false;

        do {
            if (!check_categoryList()) {
                break;
            }

            if (!check_dataList()) {
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

    /**
     * An empty list passes; the loop stops at the first invalid category and rejects the whole
     * reply.
     */
    private boolean check_categoryList() {

        boolean bSucc = false;

        do {
            if (categoryList == null) {
                LogEx.e(tag(), "null category list");
                break;
            }

            boolean bPassed = true;
            for (AppCollection iter : categoryList) {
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

    /**
     * Positions follow the same rule: null or any invalid element fails, and an empty list passes.
     */
    private boolean check_dataList() {

        boolean bSucc = false;

        do {
            if (dataList == null) {
                LogEx.e(tag(), "null data list");
                break;
            }

            boolean bPassed = true;
            for (InfoOfPosition iter : dataList) {
                if (!iter.isValid()) {
                    bPassed = false;
                    break;
                }
            }
            if (!bPassed) {
                LogEx.e(tag(), "error check data list");
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

}
