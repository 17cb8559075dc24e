/*
 * Plain data holder for one server-described local app entry; every field is public and may be
 * null.
 */
package com.yunos.tvhelper.ui.appstore.data;

/**
 * One entry of the local app (apk file) list as the server describes it.
 */
public class PpAppDO {
    public String packageName;
    public String name;
    public String iconUrl;
    /**
     * Web page of the app; rows without one are not clickable.
     */
    public String detailUrl;
}
