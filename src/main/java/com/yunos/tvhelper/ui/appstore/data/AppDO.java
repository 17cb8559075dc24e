/*
 * Plain data holder with public fields; the server supplies id, name, icon and package, and the
 * list sets postion.
 */
package com.yunos.tvhelper.ui.appstore.data;

/**
 * One app of a category list or of the recommended apps of a detail page.
 */
public class AppDO {
    public String appId;
    public String name;
    public String icon;
    public String packageName;
    /**
     * Position in the list it was shown in, set on bind; not sent by the server.
     */
    public int postion;
}
