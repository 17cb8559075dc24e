/*
 * Holds the string names that the H5 bridge uses, meaning the proxy names and the "common.*"
 * action names, and builds the app's web user agent.
 */
package com.yunos.tvhelper.ui.h5.util;

import com.yunos.lego.LegoApp;

public class H5Util {
    /**
     * Proxy and callback names used in bridge calls.
     */
    public static final String MTOP_PROXY = "mtopProxy";
    public static final String NATIVE_PROXY = "nativeProxy";
    public static final String NATIVE_BACK = "nativeBack";

    /**
     * Action names H5 pages pass for device, network, page and toast operations.
     */
    public static final String TVH_COMMON_GET_CONNECT_DEVICE = "common.getConnectDevice";
    public static final String TVH_COMMON_START_SCAN_CONNECT = "common.startScanConnect";
    public static final String TVH_COMMON_GET_NETWORK_TYPE = "common.getNetworkType";
    public static final String TVH_COMMON_GET_TV_SYSTEM_INFO = "common.getTVSystemInfo";
    public static final String TVH_COMMON_GET_DEVICE_INFO = "common.getDeviceInfo";
    public static final String TVH_COMMON_GET_APP_INFO = "common.appInfo";
    public static final String TVH_COMMON_OPEN_NEW_PAGE = "common.openNewPage";
    public static final String TVH_COMMON_CLOSE_PAGE = "common.closePage";
    public static final String TVH_COMMON_OPEN_BIZ_TYPE = "common.openBizType";
    public static final String TVH_COMMON_TOAST = "common.toast";

    /**
     * Action names for user information and login.
     */
    public static final String TVH_COMMON_GET_USER_INFO = "common.getUserInfo";
    public static final String TVH_COMMON_GET_YOUKU_LOGIN_INFO = "common.getYoukuLoginInfo";
    public static final String TVH_COMMON_LOGIN_YOUKU_ACCOUNT = "common.loginYoukuAccount";
    public static final String TVH_COMMON_TRY_LOGIN = "common.tryLogin";
    public static final String TVH_COMMON_IS_LOGIN = "common.isLogin";

    /**
     * Action names for app install and download checks, and for event reporting.
     */
    public static final String TVH_COMMON_IS_APP_INSTALLED = "common.isAppInstalled";
    public static final String TVH_COMMON_IS_APP_DOWNLOAD_FIRST = "common.isAppDownloadFirst";
    public static final String TVH_COMMON_SET_APP_DOWNLOAD_FRIST = "common.setAppDownloadFirst";
    public static final String TVH_COMMON_INSTALL_TV_APK = "common.installTvApk";
    public static final String TVH_COMMON_NOTIFY_UT_EVENT = "common.notifyUTEvent";

    /**
     * Appends " AliApp(TVHELPER/<verName>)" after a space. A null prevUa yields a string starting
     * with "null", by Java string concatenation.
     */
    public static String getAppUa(String prevUa) {
        return prevUa + " AliApp(TVHELPER/" + LegoApp.verName() + ")";
    }
}
