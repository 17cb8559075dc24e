/*
 * Manages the TV-side app store module over IDC. When a device connects, it checks the TV
 * environment: first the IDC server version, then the app store package's version code. It then
 * opens the remote module, fetches the TV's system info, and only after that reports the module
 * online to listeners. The state is static and shared: the acquired module, the system info, the
 * check status, the ordered listener list, and sConnListener, which routes responses to callbacks
 * by request id. init must run before any use, and every external listener must be unregistered
 * before destroy.
 */
package com.yunos.tvhelper.appstore;

import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListCancelRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetSystemInfo;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallCancelRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateRequest;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Resp;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.appstore.appmgr.AppCategoryMgr;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.pub.AppSupportSim;
import com.yunos.tvhelper.appstore.util.AsUil;
import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.idc.IDC;
import com.yunos.lib.tvhelperengine.idc.IdcCmds;
import com.yunos.lib.tvhelperengine.idc.IdcCommon;
import com.yunos.lib.tvhelperengine.idc.IdcRemoteModule;
import com.yunos.tvhelper.remotecontrol.MicManager;
import com.yunos.tvhelper.remotecontrol.RcAutoLauncher;
import com.yunos.tvhelper.util.UserTrackHelper;

import java.util.LinkedList;

public class AppStoreModule {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Asserts a fresh state (no module and no listeners), then puts the internal listener at the
     * head of the list before any caller can register.
     */
    public static void init() {
        AssertEx.logic(null == sASModule);
        AssertEx.logic(sModuleStatusChangedListeners.isEmpty());

        registerModuleStatusListener(sSuperemModuleStatusChangeListener);
        DevMgr.getBasicDevMgrInterface().registerListener(sDevMgrListener);
    }

    /**
     * Cancels any pending package-info query and closes the module first, then removes the device
     * and internal listeners.
     */
    public static void destroy() {
        handleDevDisconnectedIf();
        DevMgr.getBasicDevMgrInterface().unregisterListener(sDevMgrListener);
        unRegisterModuleStatusListener(sSuperemModuleStatusChangeListener);

        // Any listener still registered at this point is external and was never unregistered; its
        // name goes into the assertion message.
        if (!sModuleStatusChangedListeners.isEmpty()) {
            String info = "module status change listener not empty: ";
            for (Object iter : sModuleStatusChangedListeners.toArray()) {
                info += ((ASModuleStatusChangedListener) iter).toString() + "; ";
            }

            AssertEx.logic(info, false);
        }

        AssertEx.logic(null == sASModule);
    }

    private static void handleDevConnected() {
        startCheckEnv();
    }

    /**
     * Each step runs only if its singleton exists: a pending package-info query is cancelled, then
     * the app store module is closed if open.
     */
    private static void handleDevDisconnectedIf() {
        if (IdcCmds.haveInst()) {
            IdcCmds.getInst().cancelReqIf(sCmdRespHandler);
        }

        if (IDC.haveInst()) {
            IDC.getInst().closeModuleIf("com.yunos.idc.appstore");
        }
    }

    /**
     * Notifies listeners from newest to oldest, then either sends an asynchronous package-info
     * query, whose result arrives in sCmdRespHandler, or fails the check at once.
     */
    private static void startCheckEnv() {
        int idcVer = IDC.getInst().getServerVersion();
        LogEx.i("", "IDC ver: " + idcVer);

        Object[] tmpListeners = sModuleStatusChangedListeners.toArray();
        for (int i = tmpListeners.length - 1; i >= 0; --i) {
            ((ASModuleStatusChangedListener) tmpListeners[i]).onStartCheckEnv();
        }

        // This must be set before the else branch, because handleCheckEnvComplete asserts the
        // status is working.
        sCheckEnvStatus = CheckEvnStatus.working;

        // the package info query needs IDC server version 219 or later
        if (idcVer >= 219) {
            IdcCmds.getInst().queryPackageInfo("com.yunos.tv.appstore", sCmdRespHandler);
        }
        else {
            UserTrackHelper.commitEvent_checkTvEnvFailed("AppStore",
                    "TV IDC version to low: " + idcVer);
            handleCheckEnvComplete(false);
        }
    }

    /**
     * Only resets the status, so listeners that register later are not replayed an old result.
     */
    private static void cancelCheckEnv() {
        sCheckEnvStatus = CheckEvnStatus.idle;
    }

    /**
     * Records the result and notifies listeners from newest to oldest. On success it starts the
     * remote service and asks IDC to open the module; the module's arrival is reported to
     * mModuleAvailableListener.
     */
    private static void handleCheckEnvComplete(boolean bSucc) {
        LogEx.i("", "bSucc = " + bSucc);
        AssertEx.logic(CheckEvnStatus.working == sCheckEnvStatus);

        sCheckEnvStatus = bSucc ? CheckEvnStatus.succ : CheckEvnStatus.failed;

        Object[] tmpListeners = sModuleStatusChangedListeners.toArray();
        for (int i = tmpListeners.length - 1; i >= 0; --i) {
            ((ASModuleStatusChangedListener) tmpListeners[i]).onEnvCheckResult(bSucc);
        }

        if (bSucc) {
            IdcCmds.getInst().launchRemoteService("yunos.appstore.startprocessservice", "null");
            IDC.getInst().tryOpenModule("com.yunos.idc.appstore", mModuleAvailableListener);
        }
    }

    /**
     * Sets the list flag before sending so the response is delivered. The returned id can be
     * passed to doCancelByRequestId; it is returned even when no module is open and nothing was
     * sent.
     */
    public static int doGetAppList(int pageSize, RequestCallback.GetlistCallback callback) {
        IdcPacket_GetListRequest request = new IdcPacket_GetListRequest();
        request.pageSize = pageSize;
        sConnListener.setGetListCallbackAvailable(true);
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * The flag is cleared even when no module is open; the cancel packet is sent only if a module
     * exists.
     */
    public static void doCancelGetList() {
        sConnListener.setGetListCallbackAvailable(false);
        if (null != sASModule) {
            sASModule.sendVConnPacket(new IdcPacket_GetListCancelRequest());
        }
    }

    public static int doGetAppInfo(String packageName, RequestCallback.GetAppInfoCallback callback) {
        IdcPacket_GetAppInfoRequest request = new IdcPacket_GetAppInfoRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Rejects a null package name before building the packet; versionCode is carried in
     * versionNeeded.
     */
    public static int doInstallByPackageName(String packageName
            , int versionCode, RequestCallback.InstallCallback callback) {
        if (packageName == null) {
            throw new IllegalArgumentException(
                    "doInstallByPackageName packageName can not be null !");
        }
        IdcPacket_InstallRequest request = new IdcPacket_InstallRequest();
        request.packageName = packageName;
        request.versionNeeded = versionCode;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Both packageName and apkUrl are required. appName, iconUrl and size may be null, and size
     * travels as a string in apkSize.
     */
    public static int doInstallByUrl(String packageName, String apkUrl
            , String appName, String iconUrl, String size, RequestCallback.InstallCallback callback) {
        if (packageName == null || apkUrl == null) {
            throw new IllegalArgumentException(
                    "doInstallByPackageName packageName & apkUrl can not be null !");
        }
        IdcPacket_InstallRequest request = new IdcPacket_InstallRequest();
        request.packageName = packageName;
        request.apkUrl = apkUrl;
        request.appName = appName;
        request.iconUrl = iconUrl;
        request.apkSize = size;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    public static int doUpdate(String packageName, RequestCallback.UpdateCallback callback) {
        IdcPacket_UpdateRequest request = new IdcPacket_UpdateRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * No callback is registered, so nothing is delivered for this request. Without a module the
     * packet is only logged, but the id is still returned.
     */
    public static int doCancelDownload(String packageName) {
        IdcPacket_InstallCancelRequest request = new IdcPacket_InstallCancelRequest();
        request.packageName = packageName;
        // the packet is sent without registering a callback, so any reply is ignored
        if (null == sASModule) {
            loge("AppStoreModuleController.doRequestWithCallback but module is unavailable");
        }
        else {
            logd("AppStoreModuleController.doRequestWithCallback packet:" + request);
            sASModule.sendVConnPacket(request);
        }

        return request.getRequestId();
    }

    public static int doDeletePackage(String packageName, RequestCallback.DeleteCallback callback) {
        IdcPacket_UninstallRequest request = new IdcPacket_UninstallRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    public static int doOpenByUri(String uri, RequestCallback.OpenAppCallback callback) {
        IdcPacket_OpenAppRequest request = new IdcPacket_OpenAppRequest();
        request.uri = uri;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    public static int doOpenByPackageName(String packageName, RequestCallback.OpenAppCallback callback) {
        IdcPacket_OpenAppRequest request = new IdcPacket_OpenAppRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * reqId is a value returned by one of the do* methods. The callback stored under it is dropped
     * by sConnListener.
     */
    public static void doCancelByRequestId(int reqId) {
        LogEx.i("", "cancel: " + reqId);
        if (null != sConnListener) {
            sConnListener.cancelReqById(reqId);
        }
    }

    public static void doCancelByCallback(RequestCallback callback) {
        LogEx.i("", "cancel: " + callback);
        if (null != sConnListener) {
            sConnListener.cancelReqBycCallback(callback);
        }
    }

    /**
     * Valid only while the module is online. Before the system-info reply, or after going offline,
     * the field is null and the assertion fires.
     */
    public static SystemInfo getTvSystemInfo() {
        AssertEx.logic(null != mTVSystemInfo);
        return mTVSystemInfo;
    }

    /**
     * Called only from the module-online handler, with mGetSystemInfoCb, once per online session.
     */
    private static void doGetTvSystemInfo(RequestCallback.GetSystemInfoCallback callback) {
        LogEx.i("", "get system info");
        AssertEx.logic(null == mTVSystemInfo);
        doRequestWithCallback(new IdcPacket_GetSystemInfo(), callback);
    }

    public static void registerPackageActionListener(PackageActionListener l) {
        sConnListener.registerPackageActionListener(l);
    }

    public static void unRegisterPackageActionListener(PackageActionListener l) {
        sConnListener.unRegisterPackageActionListener(l);
    }

    public static void registerAppStatusChangedListener(AppStatusChangedListener l) {
        sConnListener.registerAppStatusChangedListener(l);
    }

    public static void unRegisterAppStatusChangedListener(AppStatusChangedListener l) {
        sConnListener.unRegisterAppStatusChangedListener(l);
    }

    /**
     * With no module, the callback is neither stored nor ever called. It is stored before sending
     * so that a quick reply finds it.
     */
    private static void doRequestWithCallback(AbsIdcDataPacket packet, RequestCallback callback) {
        if (null == sASModule) {
            loge("AppStoreModuleController.doRequestWithCallback but module is unavailable");
            return;
        }

        sConnListener.addRequestCallback(packet.getRequestId(), callback);
        logd("AppStoreModuleController.doRequestWithCallback packet:" + packet);
        sASModule.sendVConnPacket(packet);
    }

    // registered first in init, so internal setup runs before external listeners
    private static ASModuleStatusChangedListener sSuperemModuleStatusChangeListener
            = new ASModuleStatusChangedListener() {
        private String tag() {return LogEx.tag(this);}

        @Override
        public void onStartCheckEnv() {
        }

        @Override
        public void onEnvCheckResult(boolean bSucc) {
        }

        // Creates the app store helper singletons. onModuleOffline frees the same set in reverse
        // order.
        @Override
        public void onModuleOnline() {
            LogEx.i(tag(), "hit");

            AsUil.createInst();
            AsHttpMgr.createInst();

            MyAppsProvider.createInst();
            AppCategoryMgr.createInst();

            AppSupportSim.createInst();

            RcAutoLauncher.createInst(TVHelperApplication.getApplication());
        }

        @Override
        public void onModuleOffline(boolean bOfflineForErr) {
            LogEx.i(tag(), "hit");

            MicManager.getInstance().cancelFetchIf();
            RcAutoLauncher.freeInstIf();
            AppSupportSim.freeInstIf();
            AppCategoryMgr.freeInstIf();
            MyAppsProvider.freeInstIf();
            AsHttpMgr.freeInstIf();
            AsUil.freeInstIf();

            // Returns the check to idle, so the next device connect runs the whole check again.
            cancelCheckEnv();
        }
    };

    /**
     * Replays the current state to a late listener: first the check result if known, then online
     * if both the module and system info are ready. Registering the same listener twice is
     * asserted against. Because most notifications walk the list from its tail, later listeners
     * hear start, result and offline first.
     */
    public static void registerModuleStatusListener(ASModuleStatusChangedListener l) {
        AssertEx.logic(null != l);
        AssertEx.logic(!sModuleStatusChangedListeners.contains(l));

        LogEx.i("", "hit, caller: " + LogEx.getCaller());

        // already init done, so callback directly
        if (CheckEvnStatus.succ == sCheckEnvStatus) {
            l.onEnvCheckResult(true);
        }
        else if (CheckEvnStatus.failed == sCheckEnvStatus) {
            l.onEnvCheckResult(false);
        }

        if (isModuleAvailable()) {
            LogEx.i("", "already available");
            l.onModuleOnline();
        }

        sModuleStatusChangedListeners.addLast(l);
        LogEx.i("", "status change listener count: " + sModuleStatusChangedListeners.size());
    }

    /**
     * If the listener was registered and the module is online, it gets onModuleOffline(false) so
     * it can release resources. Removing an unknown listener does nothing.
     */
    public static void unRegisterModuleStatusListener(ASModuleStatusChangedListener l) {
        AssertEx.logic(null != l);
        LogEx.i("", "hit, caller: " + LogEx.getCaller());

        boolean bRet = sModuleStatusChangedListeners.remove(l);
        if (bRet) {
            if (isModuleAvailable()) {
                LogEx.i("", "already available");
                l.onModuleOffline(false);
            }

            LogEx.i("", "status change listener count: " + sModuleStatusChangedListeners.size());
        }
    }

    /**
     * The status moves from idle to working, then to succ or failed; it returns to idle when the
     * module goes offline.
     */
    private enum CheckEvnStatus { idle, working, succ, failed }

    public interface ASModuleStatusChangedListener {
        void onStartCheckEnv();
        void onEnvCheckResult(boolean bSucc);
        void onModuleOnline();
        void onModuleOffline(boolean bOfflineForErr);
    }

    public interface PackageActionListener {
        void onPackageAdded(String pkg);
        void onPackageRemoved(String pkg);
    }

    public interface AppStatusChangedListener {
        void onAppStatusChanged(IdcPacket_AppStatus appstatusPacket);
    }

    /**
     * Acquiring the module is not enough to count as online: the system-info reply must also have
     * arrived.
     */
    private static boolean isModuleAvailable() {
        return null != sASModule && null != mTVSystemInfo;
    }

    public static void logd(String msg) {
        LogEx.d("appstore.idc", msg);
    }

    public static void logi(String msg) {
        LogEx.i("appstore.idc", msg);
    }

    public static void loge(String msg) {
        LogEx.e("appstore.idc", msg);
    }

    /**
     * Notifications iterate over a toArray snapshot, so a listener may register or unregister
     * during a callback without disturbing the loop.
     */
    private static LinkedList<ASModuleStatusChangedListener> sModuleStatusChangedListeners
            = new LinkedList<>();
    private static ASModuleStatusChangedListener sSuperModuleStatusChangeListener;
    private static IdcRemoteModule sASModule = null;
    /**
     * Created once and kept across module sessions. It maps request ids to callbacks and
     * dispatches package and app-status events to their listeners.
     */
    private static ASIdcVConnListener sConnListener = new ASIdcVConnListener();
    private static CheckEvnStatus sCheckEnvStatus = CheckEvnStatus.idle;

    /**
     * Only a successful connect, which starts the check, and a connection error, which tears down,
     * have an effect; the other events are ignored.
     */
    private static DevMgr.BasicDevMgrListener sDevMgrListener = new DevMgr.BasicDevMgrListener() {
        @Override
        public void onStartConnecting(DevInfo dev) {}

        @Override
        public void onConnectResult(boolean bSucc) {
            if (bSucc) {
                handleDevConnected();
            }
        }

        @Override
        public void onConnectTitleInfoChanged(String connectTitleInfo) {}

        @Override
        public void onConnectionError() {
            handleDevDisconnectedIf();
        }
    };

    /**
     * A null response, a missing package, or a version code below the minimum counts as failure.
     * For example, mVersionCode 49 fails and 50 passes. Every path ends in handleCheckEnvComplete.
     */
    private static IdcCmds.IIdcCmdRespHandler sCmdRespHandler = new IdcCmds.IIdcCmdRespHandler() {
        @Override
        public void onResp(IdcPacket_CmdRespBase baseResp) {
            final IdcPacket_Cmd_PackageInfo_Resp resp =
                    (IdcPacket_Cmd_PackageInfo_Resp) baseResp;

            boolean bSucc = false;

            if (null != resp) {
                if (!resp.mExisted) {
                    LogEx.i("", "package not exsited");
                }
                else {
                    LogEx.i("", resp.mPkg + " version code is " + resp.mVersionCode);

                    // TV app store must be at least version code 50
                    if (resp.mVersionCode < 50) {
                        LogEx.i("", "version code not match the minimum require: " + resp.mVersionCode);
                    }
                    else {
                        bSucc = true;
                    }
                }
            }

            if (!bSucc) {
                // report the failed environment check
                UserTrackHelper.commitEvent_checkTvEnvFailed("AppStore", "TV AppStore not ready");
            }

            handleCheckEnvComplete(bSucc);
        }
    };

    /**
     * Going online acquires the module, attaches sConnListener and requests system info; listeners
     * are told online only when that reply arrives. Going offline clears both fields and notifies
     * only if listeners had been told online.
     */
    private static final IDC.IIdcModuleAvailabilityListener mModuleAvailableListener = new IDC.IIdcModuleAvailabilityListener() {
        @Override
        public void onModuleOnline(final IdcCommon.IdcModuleKey mkey, final int moduleVer) {
            AssertEx.logic(!isModuleAvailable());

            AppStoreModule.logd("-----> onModuleOnline... moduleName:" + mkey + " , moduleVer:"
                    + moduleVer);

            sASModule = IDC.getInst().acquireModule(mkey);

            sASModule.registerVConnListener(sConnListener);

            AssertEx.logic(null == mTVSystemInfo);
            doGetTvSystemInfo(mGetSystemInfoCb);
        }

        @Override
        public void onModuleOffline(IdcCommon.IdcModuleKey mkey,
                                    IDC.IdcModuleOfflineReason emOfflineReason) {
            AppStoreModule.logd("-----> onModuleOffline... moduleName:" + mkey + " ,offlineReason:"
                    + emOfflineReason);

            // This must be read before the two fields are cleared below. Otherwise listeners that
            // never got onModuleOnline would be sent onModuleOffline.
            final boolean bNeedNotify = isModuleAvailable();

            LogEx.i("", "need notify module offline: " + bNeedNotify);

            // Drops a pending system-info request, so a reply that arrives late cannot fill
            // mTVSystemInfo after the module has gone.
            doCancelByCallback(mGetSystemInfoCb);

            sASModule = null;
            mTVSystemInfo = null;

            if (bNeedNotify) {
                final Object [] tmpListeners = sModuleStatusChangedListeners.toArray();
                for (int i = tmpListeners.length - 1; i >= 0; --i) {
                    ((ASModuleStatusChangedListener) tmpListeners[i]).
                            onModuleOffline(emOfflineReason.isOfflineForErr());
                }

                if (null != sSuperModuleStatusChangeListener) {
                    sSuperModuleStatusChangeListener.onModuleOffline(emOfflineReason.isOfflineForErr());
                }
            }
        }
    };

    /**
     * Set once per online session by mGetSystemInfoCb and cleared when the module goes offline;
     * together with sASModule it defines "available".
     */
    public static SystemInfo mTVSystemInfo;
    private static RequestCallback.GetSystemInfoCallback mGetSystemInfoCb =
            new RequestCallback.GetSystemInfoCallback() {
                @Override
                public void onRequestDone(SystemInfo systemInfo) {
                    LogEx.i("", "hit");

                    // The snapshot is walked from oldest to newest, unlike the other
                    // notifications. The internal listener registered in init therefore creates
                    // the helper singletons before any external listener's onModuleOnline runs.
                    final Object [] tmpListeners = sModuleStatusChangedListeners.toArray();

                    // Must be the first reply in this session; a second reply without an offline
                    // in between trips the assertion.
                    AssertEx.logic(null == mTVSystemInfo);
                    mTVSystemInfo = systemInfo;
                    AssertEx.logic(isModuleAvailable());

                    if (null != sSuperModuleStatusChangeListener) {
                        sSuperModuleStatusChangeListener.onModuleOnline();
                    }

                    for (Object l : tmpListeners) {
                        ((ASModuleStatusChangedListener) l).onModuleOnline();
                    }
                }
            };
}
