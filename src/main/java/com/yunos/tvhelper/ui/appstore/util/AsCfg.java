/*
 * Holds the my-apps tab constants: the all-apps tab is zero and the games tab is two.
 */
package com.yunos.tvhelper.ui.appstore.util;

/**
 * App store settings. The my-apps tabs: the types the app-type query gives are appType | sourceType;
 * a package with no type falls back to MYAPPS_APP_ALL.
 */
public class AsCfg {
    public static final int MYAPPS_APP_ALL = 0;
    public static final int MYAPPS_APP_GAME = 2;
}
