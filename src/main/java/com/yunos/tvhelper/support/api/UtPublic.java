/*
 * Identifiers and the tracker contract for usage reporting: pages, control clicks and events as
 * enums, and IUt, which takes them together with optional Properties. Pages are scoped by an owner
 * object: leavePage gets only that object, so callers must pass the same one they gave enterPage.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Properties;

public class UtPublic {
    public enum UtPage {    // 上报用, 不要修改
        HOME,
        GUIDE,
        DEVICE_SCAN,
        MY_ACCOUNT,
        ACCOUNT_DETAIL_TAOBAO,
        ACCOUNT_DETAIL_YOUKU,
        ACCOUNT_RACCT_TAOBAO_DLG,
        ACCOUNT_RACCT_YOUKU_DLG,
        ABOUT,
        QRCODE,
        IDC_DIAG_GUIDE,
        IDC_DIAG,
        SEARCH,
        INFORMATION,
        SETTING,
        STD_WEEX,
        DEBUG,
        RC_KEYPAD,
        RC_TOUCHPAD,
        RC_MOTIONPAD,
        GAME_HANDLE,
        RC_STEERINGWHEEL,
        RC_RINPUT,
        RC_TOUCHPAD_GUIDE,
        GAME_HANDLE_SELECT,
        GAME_HANDLE_GUIDE,
        H5_BROWSER,
        H5_TAOBAO_COMMODITY,
        H5_FEEDBACK,
        H5_TB_LOGIN,
        H5_YK_LOGIN,
        H5_PP_AAP_SEARCH,
        H5_PP_AAP_DETAIL,
        LPORJ_MAINPAGE,
        LPROJ_PHOTO,
        LPROJ_MUSIC,
        LPROJ_VIDEO,
        LPROJ_ALBUM,

        MOVIE,
        MOVIE_ENTRY,
        MOVIE_DETAL,
        MOVIE_ACTOR,

        MOVIE_LIST,
        HISTORY,
        FAVORITE,
        MY_MOVIE,
        DANMAKU,
        APP,

        APP_DETAIL,
        MY_APP,
        LOCAL_INSTALL,

        GAME,
        GAME_DETAIL,
        MY_GAME,

        REMOTE_ASSIST_GUIDE,
        REMOTE_CONN_INPUT,
        REMOTE_CONN_DEVICE,
        RA_CONNECT,
        RA_DESKTOP,

        REMOTE_ASSIST,
        TV_SCREENSHOT,
        YOUKU_LOGIN,
        VIDEO_TOPIC,
        HOME_MONITOR,

        VIDEO_CHAT,
        DONGLE_ENTRY,
        MOVIE_MY_HISTORY,
        PERSONAL_CENTER,
        LIVE_1111,
        H5_LIVE_1111,
        H5_MARSHORT_LOGIN;


        /**
         * Case-insensitive lookup by a linear scan of values(), returning null instead of throwing
         * as valueOf does, both when StrUtil.isValidStr rejects the name and when nothing matches;
         * e.g. "home" and "Home" give HOME, "homes" gives null.
         */
        @Nullable
        public static UtPage safeValueOf(String name) {
            if (!StrUtil.isValidStr(name)) {
                return null;
            }

            UtPage[] arr = values();
            for (UtPage item : arr) {
                if (item.name().equalsIgnoreCase(name)) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Names of the tracked control clicks, passed to IUt.ctrlClicked as name().
     */
    public enum UtCtrl {
        HISTORY_CLICK,
        FAVORITE_CLICK,
        SUCC_CLEAR,
        NOWBAR_CLICK,
        PUSHMSG_CLICK,
        SETTING_UPDATE,
    }

    public enum UtEvt { // 上报用, 不要修改
        SUCC_PROJECTION,
        SUCC_LOGIN,
        SUCC_SEARCH,

        APP_START_DOWNLOAD,
        APP_CANCEL_DOWNLOAD,
        SUCC_DOWNLOAD,
        SUCC_INSTALL,
        SUCC_UPDATE,
        SUCC_REMOVE,
        SUCC_OPEN,
        SUCC_SCAN,
        /**
         * SUCC_CLEAR and PUSHMSG_CLICK also exist in UtCtrl; these go to commitEvt as enums, while
         * UtCtrl names reach ctrlClicked as strings.
         */
        SUCC_CLEAR,

        GAME_INSTALL,
        GAME_CANCEL_INSTALL,
        GAME_OPEN,

        SCAN_CONNECT_SUCC,
        SCAN_CONNECT_FAIL,

        SUCC_CONNECT,
        PUSHMSG_CLICK,
    }

    public interface IUt {

        void commitEvt(UtEvt utEvt, @Nullable Properties props);

        /**
         * Overload for reporting an event name that has no UtEvt constant.
         */
        void commitEvt(String evtName, @Nullable Properties props);

        /**
         * props is nullable, so pages with no extra fields can pass null.
         */
        void enterPage(Object pageObj, UtPage utPage, @Nullable Properties props);

        void leavePage(Object pageObj);

        /**
         * Takes a plain string, so the compiler does not restrict ctrl to UtCtrl names.
         */
        void ctrlClicked(String ctrl, Properties props);

        void ctrlClicked(String ctrl);

        void commitExposureEvt(String arg1, Properties props);
    }
}
