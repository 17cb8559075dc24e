/*
 * Holds the shared identifiers for the data-center provider: its authority, its permission, the
 * default ascending _id sort order, the base database URI and the method names that are passed to
 * ContentResolver.call.
 */
package com.yunos.datacenter.database.utils;

import android.net.Uri;

public class DataCenterConstants {
    public static final String AUTHORITY = "com.yunos.datacenter.data";
    public static final String SYSTEM_PERMISSION = "com.yunos.datacenter.permission.SYSTEM";
    public static final String DEFAULT_SORT_ORDER = "_id asc";

    public static final int INDICATOR_MAIN = 1;
    public static final int INDICATOR_SUBTABLE_NAME = 5;

    public static final Uri CONTENT_URI_DB = Uri.parse("content://" + AUTHORITY + "/" + "database");

    public static final String METHOD_REPLACE = "method_replace";
    public static final String METHOD_MULTI_REPLACE = "method_multi_replace";
    public static final String METHOD_MULTI_UPDATE = "method_multi_update";
    public static final String METHOD_GET_COUNT = "method_get_count";

}
