/*
 * Describes one app in a category list, as the grid in AppCategoryFragment shows it. isValid
 * rejects entries whose name, uniqIdentity or logo fail StrUtil.isValidStr.
 */
package com.yunos.tvhelper.appstore.data;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.appstore.http.AsHttpUtil;

public class AppListDO {
    private String tag() {
        return LogEx.tag(this);
    }

    public String appId;
    public String name;
    public String logo;
    public String uniqIdentity;

    public String downloadTimes;
    public String appSubjectIcon;
    public String appDetailIcon;

    /**
     * Checks fields in the order name, uniqIdentity, logo and logs only the first failure. On
     * success it also replaces logo with AsHttpUtil.purifyUrl's result, so code that uses logo
     * after validation gets the purified value.
     */
    public boolean isValid() {
        boolean bSucc = false;
        if (!StrUtil.isValidStr(this.name)) {
            LogEx.e(tag(), "invalid name");
            } else if (!StrUtil.isValidStr(this.uniqIdentity)) {
            LogEx.e(tag(), "invalid uniqIdentity");
            } else if (!StrUtil.isValidStr(this.logo)) {
            LogEx.e(tag(), "invalid logo");
                 } else {
                this.logo = AsHttpUtil.purifyUrl(this.logo);
                bSucc = true;
            }
            return bSucc;
    }
}
