/*
 * Installs an app by URL on a connected TV and reports the outcome as toasts.
 * checkTVAppstoreVersion asks the TV app store for its own app info. Only when a device is
 * connected and the store is recent enough does it send the install request and record the URL in
 * installedAppMap. appStatusChangedListener then follows status packets for packages or apk URLs
 * found in that map, and drops the entries on success or failure. All state is static, and
 * init(ctx) must run once before any request because the callbacks use the stored context;
 * deInit() unregisters the listener and releases the map.
 */
package com.yunos.tvhelper.popupwd;

import android.content.Context;
import android.widget.Toast;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStorePacketAction {

    private static String TAG = "AppStorePacketAction";

    public static final String TV_APPSTORE_PACKAGE_NAME = "com.yunos.tv.appstore";
    /**
     * This is the lowest versionCode of the TV app store that checkTVAppstoreVersion accepts
     * before it sends an install by URL.
     */
    private static final int MIN_QRINSTALL_APPSTORE_VERCODE = 2100240000;
    private static Context context = null;

    private static AppInstallFailedErrorCode failedErrorCode = null;

    /**
     * checkTVAppstoreVersion adds entries keyed by apk URL, and the status listener also matches
     * package names against this map. init replaces this instance and deInit sets it to null.
     */
    private static Map<String, Object> installedAppMap = new ConcurrentHashMap<String, Object>();

    public static void init(Context ctx) {
        // This asserts a single initialization, so a second init without a deInit in between trips
        // the check.
        AssertEx.logic(context == null);
        context = ctx;
        installedAppMap = new ConcurrentHashMap<String, Object>();
        failedErrorCode = AppInstallFailedErrorCode.getInst();

        AppstoreModule.getInst().registerAppStatusChangedListener(appStatusChangedListener);
    }

    public static void deInit() {

        AppstoreModule.getInst().unRegisterAppStatusChangedListener(appStatusChangedListener);

        if (null != installedAppMap) {
            installedAppMap.clear();
            installedAppMap = null;
        }

        failedErrorCode = null;
        context = null;
    }

    public static Map<String, Object> getInstalledAppMap() {
        return installedAppMap;
    }

    /**
     * These methods synchronize on the class even though the map is concurrent, so add and remove
     * calls also exclude each other.
     */
    public static synchronized void addInstalledApp(String appId, Object appInfo) {
        installedAppMap.put(appId, appInfo);
    }

    public static synchronized void removeInstalledApp(String appId) {
        installedAppMap.remove(appId);
    }

    /**
     * The null check matters because ConcurrentHashMap rejects null keys, and mAppInfo.apkUrl may
     * be null.
     */
    private static void removeFailedInstallApp(String apkUrl) {
        if (apkUrl != null && getInstalledAppMap().containsKey(apkUrl))
            removeInstalledApp(apkUrl);
    }

    static AppstoreModule.AppStatusChangedListener appStatusChangedListener =
            new AppstoreModule.AppStatusChangedListener()
            {
                @Override
                public void onAppStatusChanged(IdcPacket_AppStatus statusPacket) {
                    if (statusPacket == null || statusPacket.packageName == null) {
                        LogEx.w(TAG, "app status change--server response error");
                        return;
                    }

                    // A packet is ignored unless its package name is tracked or its app info
                    // carries a tracked apk URL. For example, an install started for URL u matches
                    // a packet with an untracked package name as long as mAppInfo.apkUrl equals u.
                    if (!getInstalledAppMap().containsKey(statusPacket.packageName)
                        && (null == statusPacket.mAppInfo || null == statusPacket.mAppInfo.apkUrl
                            || !getInstalledAppMap().containsKey(statusPacket.mAppInfo.apkUrl))) {
                        LogEx.w(TAG, "app install status change that i do not care. package name=" + statusPacket.packageName +
                                statusPacket.status);
                        return;
                    }

                    // download and install progress states
                    if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == statusPacket.status
                            || IdcPacket_AppStatus.STATUS_DOWNLOAD_START == statusPacket.status
                            || IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS == statusPacket.status
                            || IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED == statusPacket.status
                            || IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED == statusPacket.status
                            || IdcPacket_AppStatus.STATUS_INSTALLING == statusPacket.status
                            || IdcPacket_AppStatus.STATUS_WAIT_UPDATE == statusPacket.status) {
                        // Progress states are only logged and the map entries stay, so later
                        // packets for the same install still pass the filter.
                        LogEx.i(TAG, "app download status:" + statusPacket.status);
                    } else if (IdcPacket_AppStatus.STATUS_INSTALLED == statusPacket.status) {
                        // STATUS_INSTALLED is handled as success. Both keys the install could be
                        // tracked under are dropped, and the toast names the app, or the package when
                        // no app info came with the packet.
                        LogEx.i(TAG, "app install success,status:" + statusPacket.status);
                        removeFailedInstallApp(statusPacket.packageName);
                        if (null != statusPacket.mAppInfo) {
                            removeFailedInstallApp(statusPacket.mAppInfo.apkUrl);
                            ToastFactory.showToast(context, "TV " + statusPacket.mAppInfo.appName + "安装成功", Toast.LENGTH_SHORT);
                        } else {
                            ToastFactory.showToast(context, "TV " + statusPacket.packageName + "安装成功", Toast.LENGTH_SHORT);
                        }
                    } else if (IdcPacket_AppStatus.STATUS_INVALIED == statusPacket.status) {
                        // An invalid status is only logged, and tracking is kept.
                        LogEx.i(TAG, "get invalid status.");
                    } else {
                        // Every other status counts as a failure. The entries are dropped, and the
                        // toast adds a reason looked up by errorCode, or the entry stored under
                        // -10000 when the code has none.
                        LogEx.i(TAG, "app install failed, status:" + statusPacket.status);
                        removeFailedInstallApp(statusPacket.packageName);

                        String failReason = null;
                        if (null == failedErrorCode.installFailedErrorCodeMap.get(statusPacket.errorCode)) {
                            failReason = failedErrorCode.installFailedErrorCodeMap
                                    .get(-10000);
                        } else {
                            failReason = failedErrorCode.installFailedErrorCodeMap.get(statusPacket.errorCode);
                        }
                        if (null != statusPacket.mAppInfo) {
                            removeFailedInstallApp(statusPacket.mAppInfo.apkUrl);
                            ToastFactory.showToast(context, "TV " + statusPacket.mAppInfo.appName + failReason, Toast.LENGTH_SHORT);
                        } else {
                            ToastFactory.showToast(context, "TV " + statusPacket.packageName + failReason, Toast.LENGTH_SHORT);
                            LogEx.w(TAG,"install failed"+statusPacket.status);
                        }
                    }
                }
            };

    static RequestCallback.InstallCallback installCallback = new RequestCallback.InstallCallback() {
        @Override
        public void onRequestDone(IdcPacket_InstallResponse response) {
            if (response == null) {
                LogEx.w(TAG, "Failed, tv install response is null.");
            } else {
                String toastMsg = "";

                // This turns the immediate reply to the install request into a toast. Results
                // other than 2, 3, 4 and 5 keep the empty message.
                switch (response.result) {
                    case 2:
                        LogEx.w(TAG, "app installing...");
                        toastMsg = context.getString(R.string.camera_scan_install_app_installing);
                        break;
                    case 5: // app has already installed
                        LogEx.i(TAG, "app installed.");
                        toastMsg = context.getString(R.string.camera_scan_install_app_installed);
                        break;
                    case 3:
                        LogEx.w(TAG, "app not exist.");
                        toastMsg = context.getString(R.string.camera_scan_install_app_not_exist);
                        break;
                    case 4:
                        LogEx.w(TAG, "low version.");
                        toastMsg = context.getString(R.string.camera_scan_install_low_version);
                        break;
                }

                ToastFactory.showToast(context, toastMsg, Toast.LENGTH_SHORT);
                LogEx.i(TAG, "installCallback response:" + response.result);
            }
        }
    };

    public static void checkTVAppstoreVersion(final String mUrl) {
        // The request asks about the app store package itself, not about the app being installed.
        AppstoreModule.getInst().doGetAppInfo(TV_APPSTORE_PACKAGE_NAME,
                new RequestCallback.GetAppInfoCallback() {

                    @Override
                    public void onRequestDone(IdcPacket_GetAppInfoResponse response) {
                        if (response == null) {
                            LogEx.w(TAG, "get app info response is null");
                            ToastFactory.showToast(context, context.getString(R.string.camera_scan_install_request_srv_failed), Toast.LENGTH_SHORT);
                            return;
                        }

                        DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
                        // The connection is checked inside the callback, after the reply, so a
                        // device that dropped during the request is reported as disconnected.
                        if (null == mgr.getRemoteControlDevice()) {
                            LogEx.w(TAG, "device was not connected, get app info response failed.");
                            ToastFactory.showToast(context, context.getString(R.string.camera_scan_install_dev_disconnect), Toast.LENGTH_SHORT);
                        } else {
                            // Both conditions must hold, and otherwise the low-version toast is
                            // shown. Example: versionCode 2100240000 passes and 2100239999 does
                            // not.
                            if (response.appIsExist
                                && response.appInfo.versionCode >= MIN_QRINSTALL_APPSTORE_VERCODE) {
                                LogEx.d(TAG, "get app info success, app store version code=" + response.appInfo.versionCode);
                                doInstallByUrl(mUrl, installCallback);
                                // The URL is both key and value, so later status packets can match
                                // this install only through mAppInfo.apkUrl.
                                addInstalledApp(mUrl, mUrl);
                            } else {
                                ToastFactory.showToast(context, context.getString(R.string.camera_scan_install_appstore_low_version), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    public static void doInstallByUrl(String url, RequestCallback.InstallCallback callback) {
        // Only url and callback vary; the other arguments are fixed literals passed on to
        // AppstoreModule.
        AppstoreModule.getInst().doInstallByUrl("", url, "null", "null", "0.0",
                callback);
    }
}
