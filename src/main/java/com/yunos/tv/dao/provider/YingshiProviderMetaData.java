/*
 * Builds fixed content URIs for favourites, history and the series-update list from one authority
 * string. They are parsed once, when the class loads.
 */
package com.yunos.tv.dao.provider;

import android.net.Uri;

/**
 * The content URIs YingshiProvider answers.
 */
public class YingshiProviderMetaData {
    /**
     * All three URIs are built from this string, so changing it moves every one of them.
     */
    public static final String AUTHORITY = "com.yunos.tv.yingshi.boutique.provider.YingshiProvider";
    public static final Uri CONTENT_URI_FAVOR_LIST = Uri.parse("content://" + AUTHORITY + "/favor_list");
    public static final Uri CONTENT_URI_HISTORY_LIST = Uri.parse("content://" + AUTHORITY + "/history_list");
    public static final Uri CONTENT_URI_ZHUIJU_UPDATE_LIST = Uri.parse("content://" + AUTHORITY + "/zhuiju_update_list");
}
