/*
 * Holds the intent extra keys, result and request codes, and broadcast actions that the weex
 * dialog classes in this package share. The action strings are built from the application scheme
 * when the class is initialized.
 */
package com.yunos.tv.proxy.wx;

import com.yunos.tv.dmode.AliTvConfig;

public class TvWxConstants {
    /**
     * Read once from AliTvConfig when this class initializes, so the action strings never follow a
     * later change of scheme.
     */
    private final static String YINGSHI_SCHEME = AliTvConfig.getInstance().getAppScheme();
    // key
    public class Key {
        public final static String KEY_ID = "weex_dialog_id";
        public final static String KEY_URL = "weex_dialog_url";
        public final static String KEY_TIME = "weex_dialog_time";
        public final static String KEY_DURATION = "weex_dialog_duration";
        public final static String KEY_THEME = "weex_dialog_theme";
        public final static String KEY_SHOW_DIALOG = "wx_dialog_start_show";
        public final static String KEY_FROM = "weex_dialog_from";
        public final static String KEY_ACTIVITY_CACHE = "weex_activity_cache";
        public final static String KEY_REQUEST_CODE = "weex_request_code";
    }
    // value
    public class Value {
        public final static int VALUE_RESULT_OK = 0;
        public final static int VALUE_RESULT_FAILED = -1;

        /**
         * Request codes count up from 100: ON_NET is 101, ON_EXCEPTION is 102, SCREEN_CHANGED is
         * 1000 and FULL_SCREEN is 1001.
         */
        public final static int VALUE_REQUEST_ON_CALLBACK = 100;
        public final static int VALUE_REQUEST_ON_NET = VALUE_REQUEST_ON_CALLBACK + 1;
        public final static int VALUE_REQUEST_ON_EXCEPTION = VALUE_REQUEST_ON_CALLBACK + 2;
        public final static int VALUE_REQUEST_ON_SCREEN_CHANGED_CALLBACK = VALUE_REQUEST_ON_CALLBACK + 900;
        public final static int VALUE_REQUEST_ON_FULL_SCREEN_CALLBACK = VALUE_REQUEST_ON_SCREEN_CHANGED_CALLBACK + 1;
    }
    // action
    public static class Action {
        public final static String ACTION_SHOW = "com." + YINGSHI_SCHEME + ".action.tvweex.remote.SHOW_DIALOG";
        public final static String ACTION_SHOW_LIVE_DIALOGE = "com." + YINGSHI_SCHEME + ".action.tvweex.remote.SHOW_LIVE_DIALOG";
    }
}
