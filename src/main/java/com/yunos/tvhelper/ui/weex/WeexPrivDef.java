/*
 * Lists the Weex calls and notifications the app knows, each enum constant carrying its dotted
 * string name, plus a three-value result code enum. safeValueOf maps an incoming name back to its
 * constant.
 */
package com.yunos.tvhelper.ui.weex;

import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexPrivDef {

    public enum WeexApi {

        // module

        OPEN_NEW_PAGE("common.openNewPage"),
        GET_TVH_INFO("common.getTvhelperInfo"),
        GET_TVH_MTOP_SYS_INFO("common.getTvhMtopSystemInfo"),
        GET_NETWORK_TYPE("common.getNetworkType"),
        GET_CONNECT_DEV("common.getConnectDev"),
        GET_DEV_ABILITY("common.getDevAbility"),
        DO_VIBRATE("common.doVibrate"),
        GET_ACCTS_INFO("common.getAccountInfo"),
        GET_PUSHMSG_INFO("common.getMessageCenterInfo"),

        // component

        CLOSE_PAGE("view.closePage"),
        CONFIG_SHAKE_ABILITY("view.configShakeAbility"),
        CONFIG_PAGE_UI("view.configPageUI"),
        REFRESH_VIEW("view.refresh"),
        SHOW_TITLEBAR("view.showTitleBar"),
        SHOW_NOWBAR("view.showNowBar"),

        // notify

        ON_NETWORK_CHANGE("common.onNetworkChange"),
        ON_DEV_CONNECT_CHANGE("common.onDevConnectChange"),
        ON_DEV_ABILITY_CHANGE("common.onDevAbilityChange"),
        ON_VIEW_SIZE_CHANGE("common.onViewSizeChange"),
        ON_VIEW_APPEAR("common.onViewAppear"),
        ON_VIEW_DISAPPEAR("common.onViewDisappear"),
        ON_SHAKE("common.onUserShakeEvent"),
        ON_ACCTS_INFO_UPDATE("common.onAccountInfoUpdate"),
        ON_PUSHMSG_UPDATE("common.onMessageCenterUpdate");

        private WeexApi(String api) {
            mApi = api;
        }
        /**
         * This is the dotted name that safeValueOf matches. The prefix is common for module calls
         * and notifications, and view for component calls.
         */
        public String mApi;

        @Nullable
        public static WeexApi safeValueOf(String api) {
            if (StrUtil.isValidStr(api)) {
                for (WeexApi type : WeexApi.values()) {
                    if (api.equalsIgnoreCase(type.mApi)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    public enum WeexRetCode {
        SUCCESS,
        FAILED,
        API_NOT_SUPPORT
    }
}
