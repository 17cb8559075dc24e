/*
 * Drives one shared link to the app store on a connected remote device through the IDC layer, and
 * exposes it as request methods plus status callbacks. A successful device connection starts an
 * environment check. The check tests the IDC server version and the version code of the store
 * package. If it passes, the remote service is launched and the store module is opened. When the
 * module comes online, a system-info request is sent, and only its reply marks the module
 * available and fires onModuleOnline. Requests travel as packets over the module's virtual
 * connection, and their callbacks are kept by request id in the connection listener.
 */
package com.yunos.lib.tvhelperengine.appstore;

import android.content.Context;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.idc.IDC;
import com.yunos.lib.tvhelperengine.idc.IdcCmds;
import com.yunos.lib.tvhelperengine.idc.IdcCommon;
import com.yunos.lib.tvhelperengine.idc.IdcRemoteModule;
import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_ContinueDownloadRequest;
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
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Resp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.LinkedList;

public class AppstoreModule {
    private static AppstoreModule mInst = null;
    /**
     * Lowest accepted version code of the queried store package; a package-info reply whose
     * mVersionCode is below 0x32 (50) fails the environment check.
     */
    private static final int AS_MIN_TV_APPSTORE_VER = 0x32;
    /**
     * Lowest accepted IDC server version; startCheckEnv fails the check at once, without querying
     * the package, when getServerVersion returns below 0xdb (219).
     */
    private static final int AS_MIN_TV_IDC_VER = 0xdb;
    private Context mCtx = null;
    /**
     * True only between the system-info reply and module offline; the register and unregister
     * methods for status listeners read it to replay or close out the online state.
     */
    private boolean mAsModuleAvailable;
    /**
     * Progress of the environment check: startCheckEnv requires idle and sets working,
     * handleCheckEnvComplete requires working and sets succ or failed, and only cancelCheckEnv
     * returns it to idle.
     */
    private CheckEvnStatus mCheckEnvStatus = CheckEvnStatus.idle;
    private IdcRemoteModule mAsModule = null;
    private SystemInfo mTVSystemInfo = null;
    /**
     * Holds the per-request callbacks, the package and app-status listeners and the get-list flag;
     * it is registered on each module acquired in onModuleOnline.
     */
    private ASIdcVConnListener mConnListener = new ASIdcVConnListener();
    private IEngHelper_AsModule mEngHelper = null;
    /**
     * Status listeners in registration order; every notification loops over a toArray snapshot, so
     * a listener may register or unregister inside a callback without disturbing the loop.
     */
    private LinkedList<ASModuleStatusChangedListener> mModuleStatusChangedListeners = new LinkedList<AppstoreModule.ASModuleStatusChangedListener>();
    /**
     * Device connection events are the entry point: a successful connect starts the environment
     * check, and a connection error resets the check, cancels the pending query and closes the
     * module.
     */
    private DevMgr.BasicDevMgrListener mDevMgrListener = new DevMgr.BasicDevMgrListener() {

        @Override
        public void onStartConnecting(DevInfo dev) {
        }

        @Override
        public void onConnectResult(boolean bSucc) {
            if (bSucc) {
                handleDevConnected();
            }
        }

        @Override
        public void onConnectionError() {
            handleDevDisconnectedIf();
        }
    };
    /**
     * Decides the environment check from the package-info reply for the store package. Example: a
     * reply with mExisted true and mVersionCode 49 fails, while 50 or more passes. A null reply or
     * a missing package also fails, and every path ends in handleCheckEnvComplete.
     */
    private IdcCmds.IIdcCmdRespHandler mIdcCmdRespHandler = new IdcCmds.IIdcCmdRespHandler() {

        @Override
        public void onResp(IdcPacket_CmdRespBase baseResp) {
            IdcPacket_Cmd_PackageInfo_Resp resp = (IdcPacket_Cmd_PackageInfo_Resp) baseResp;
            boolean bSucc = false;
            do {
                if (resp == null) {
                    break;
                }
                if (resp.mExisted == false) {
                    LogEx.i(tag(), "package not exsited");
                } else {
                    LogEx.i(tag(), resp.mPkg + " version code is " + resp.mVersionCode);
                    if (resp.mVersionCode < AS_MIN_TV_APPSTORE_VER) {
                        LogEx.i(tag(), "version code not match the minimum require: " + resp.mVersionCode);
                        break;
                    } else {
                        bSucc = true;
                    }
                }
            } while(false);
            handleCheckEnvComplete(bSucc);
        }
    };
    /**
     * IDC reports here when the module opened in handleCheckEnvComplete goes online or offline.
     */
    private IDC.IIdcModuleAvailabilityListener mModuleAvailableListener = new IDC.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcCommon.IdcModuleKey mkey, int moduleVer) {
            // Online is only expected while the module is not yet available; availability is set
            // later by the system-info reply, not here.
            AssertEx.logic(mAsModuleAvailable == false);
            LogEx.i(tag(), "as, module: " + mkey);
            mAsModule = IDC.getInst().acquireModule(mkey);
            mAsModule.registerVConnListener(mConnListener);
            // The module is not marked available until this request returns, so listeners never
            // see it online while mTVSystemInfo is still unset.
            doGetTvSystemInfo(mGetSystemInfoCb);
        }

        @Override
        public void onModuleOffline(IdcCommon.IdcModuleKey mkey, IDC.IdcModuleOfflineReason emOfflineReason) {
            LogEx.i(tag(), "as, module: " + mkey + ", reason: " + emOfflineReason);
            // Captured before the state is cleared below, so listeners get onModuleOffline only if
            // they were earlier told onModuleOnline.
            boolean bNeedNotify = mAsModuleAvailable;
            LogEx.i(tag(), "need notify module offline: " + bNeedNotify);
            // Drops a system-info request that is still pending, so a late reply cannot mark a
            // dropped module available.
            doCancelByCallback(mGetSystemInfoCb);
            mAsModule = null;
            mTVSystemInfo = null;
            mAsModuleAvailable = false;
            if (bNeedNotify) {
                // Notified from last to first, the reverse of the online order, so the built-in
                // listener registered first in the constructor hears last.
                Object tmpListeners[] = mModuleStatusChangedListeners.toArray();
                int i = tmpListeners.length - 1;
                while (i >= 0) {
                    ((ASModuleStatusChangedListener) tmpListeners[i]).onModuleOffline(
                            emOfflineReason.isOfflineForErr());
                    i--;
                }
            }
        }

        private void doGetTvSystemInfo(RequestCallback.GetSystemInfoCallback callback) {
            LogEx.i(tag(), "get system info");
            IdcPacket_GetSystemInfo request = new IdcPacket_GetSystemInfo();
            doRequestWithCallback(request, callback);
        }
    };
    /**
     * Completes module start-up: it stores the system info, sets availability and notifies
     * listeners from first to last.
     */
    private RequestCallback.GetSystemInfoCallback mGetSystemInfoCb = new RequestCallback.GetSystemInfoCallback() {

        @Override
        public void onRequestDone(SystemInfo systemInfo) {
            LogEx.i(tag(), "hit, get system info done");
            // The snapshot is taken before availability changes; a listener registered during
            // these callbacks is left out of this loop but gets onModuleOnline from the replay in
            // registerModuleStatusListener, so it is told once.
            Object tmpListeners[] = mModuleStatusChangedListeners.toArray();
            mTVSystemInfo = systemInfo;
            AssertEx.logic(mAsModuleAvailable == false);
            mAsModuleAvailable = true;
            Object listeners[] = tmpListeners;
            int count = listeners.length;
            int index = 0;
            do {
                if (index >= count) {
                    return;
                }
                ((ASModuleStatusChangedListener) listeners[index]).onModuleOnline();
                index++;
            } while(true);
        }
    };
    /**
     * Built-in listener that ties the engine helper's dependent setup and teardown to module
     * online and offline; the helper may be null, in which case nothing happens.
     */
    private ASModuleStatusChangedListener mSuperemModuleStatusChangeListener = new ASModuleStatusChangedListener() {

        private String tag() {
            return LogEx.tag(this);
        }

        @Override
        public void onStartCheckEnv() {
        }

        @Override
        public void onEnvCheckResult(boolean bSucc) {
        }

        @Override
        public void onModuleOnline() {
            LogEx.i(tag(), "hit");
            if (mEngHelper != null) {
                mEngHelper.initAsDependent();
            }
        }

        @Override
        public void onModuleOffline(boolean bOfflineForErr) {
            LogEx.i(tag(), "hit");
            if (mEngHelper != null) {
                mEngHelper.freeAsDependentIf();
            }
        }
    };

    /**
     * Creates the single instance; calling it again before freeInstIf trips the assertion.
     */
    public static void createInst(Context ctx, IEngHelper_AsModule helper) {
        AssertEx.logic(mInst == null);
        mInst = new AppstoreModule(ctx, helper);
    }

    public static void freeInstIf() {
        if (mInst != null) {
            AppstoreModule bak = mInst;
            // The static reference is cleared before teardown, so haveInst reports false and
            // getInst asserts while the old instance is being closed.
            mInst = null;
            bak.closeObj();
        }
    }

    /**
     * Asserts that an instance exists; check haveInst first where it may not.
     */
    public static AppstoreModule getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        boolean ret;
        if (mInst != null) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Reached only through createInst. The empty-list assertion guarantees the built-in listener
     * is registered before any other; after that, the constructor subscribes to device connection
     * events.
     */
    private AppstoreModule(Context ctx, IEngHelper_AsModule helper) {
        boolean bOK = true;
        AssertEx.logic(ctx != null);
        mCtx = ctx;
        mEngHelper = helper;
        LogEx.i(tag(), "hit");
        if (mAsModule != null) {
            bOK = false;
        }
        AssertEx.logic(bOK);
        AssertEx.logic(mModuleStatusChangedListeners.isEmpty());
        registerModuleStatusListener(mSuperemModuleStatusChangeListener);
        DevMgr.getBasicDevMgrInterface().registerListener(mDevMgrListener);
    }

    /**
     * Teardown order matters. Disconnect handling runs first, then the listeners are removed, then
     * it checks that no outside status listener is left and that the module reference is already
     * cleared.
     */
    private void closeObj() {
        boolean bOK = false;
        LogEx.i(tag(), "hit");
        // Resets the check state, cancels the package query and closes the module before the
        // listeners are dropped.
        handleDevDisconnectedIf();
        DevMgr.getBasicDevMgrInterface().unregisterListener(mDevMgrListener);
        unRegisterModuleStatusListener(mSuperemModuleStatusChangeListener);
        // Any listener still present here was never unregistered by its caller; their toString
        // values are joined into the assertion message.
        if (!mModuleStatusChangedListeners.isEmpty()) {
            String info = "module status change listener not empty: ";
            Object listeners[] = mModuleStatusChangedListeners.toArray();
            int count = listeners.length;
            int index = 0;
            do {
                if (index >= count) {
                    break;
                }
                Object iter = listeners[index];
                info = (new StringBuilder()).append(info).append(((ASModuleStatusChangedListener) iter).toString()).append("; ").toString();
                index++;
            } while(true);
            AssertEx.logic(info, false);
        }
        if (mAsModule == null) {
            bOK = true;
        }
        AssertEx.logic(bOK);
        mCtx = null;
    }

    /**
     * Sets the connection listener's get-list flag before sending; doCancelGetList clears it.
     * Returns the packet's request id, which doCancelByRequestId accepts.
     */
    public int doGetAppList(int pageSize, RequestCallback.GetlistCallback callback) {
        IdcPacket_GetListRequest request = new IdcPacket_GetListRequest();
        request.pageSize = pageSize;
        mConnListener.setGetListCallbackAvailable(true);
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Clears the flag even when no module exists; the cancel packet is sent only when one does.
     */
    public void doCancelGetList() {
        mConnListener.setGetListCallbackAvailable(false);
        if (mAsModule != null) {
            IdcPacket_GetListCancelRequest request = new IdcPacket_GetListCancelRequest();
            mAsModule.sendVConnPacket(request);
        }
    }

    public int doGetAppInfo(String packageName, RequestCallback.GetAppInfoCallback callback) {
        IdcPacket_GetAppInfoRequest request = new IdcPacket_GetAppInfoRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Installs by package name, sending versionCode as versionNeeded; a null package name throws
     * IllegalArgumentException before anything is sent.
     */
    public int doInstallByPackageName(String packageName, int versionCode, RequestCallback.InstallCallback callback) {
        if (packageName == null) {
            throw new IllegalArgumentException("doInstallByPackageName packageName can not be null !");
        }
        IdcPacket_InstallRequest request = new IdcPacket_InstallRequest();
        request.packageName = packageName;
        request.versionNeeded = versionCode;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Installs from a download URL; packageName and apkUrl must be non-null, while appName,
     * iconUrl and the size string are passed as given.
     */
    public int doInstallByUrl(String packageName, String apkUrl, String appName, String iconUrl, String size, RequestCallback.InstallCallback callback) {
        if (packageName == null || apkUrl == null) {
            throw new IllegalArgumentException("doInstallByPackageName packageName & apkUrl can not be null !");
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

    public int doUpdate(String packageName, RequestCallback.UpdateCallback callback) {
        IdcPacket_UpdateRequest request = new IdcPacket_UpdateRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Sent without a callback, so no reply is routed to the caller; the request id is returned
     * even when the module is missing and nothing is sent.
     */
    public int doCancelDownload(String packageName) {
        IdcPacket_InstallCancelRequest request = new IdcPacket_InstallCancelRequest();
        request.packageName = packageName;
        if (mAsModule == null) {
            LogEx.e(tag(), "AppStoreModuleController.doRequestWithCallback but module is unavailable");
        } else {
            LogEx.d(tag(), (new StringBuilder()).append("AppStoreModuleController.doRequestWithCallback packet:").append(request).toString());
            mAsModule.sendVConnPacket(request);
        }

        return request.getRequestId(); 
    }

    public int doDeletePackage(String packageName, RequestCallback.DeleteCallback callback) {
        IdcPacket_UninstallRequest request = new IdcPacket_UninstallRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Both open methods build the same request packet; this one sets only uri, and the one below
     * sets only packageName.
     */
    public int doOpenByUri(String uri, RequestCallback.OpenAppCallback callback) {
        IdcPacket_OpenAppRequest request = new IdcPacket_OpenAppRequest();
        request.uri = uri;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    public int doOpenByPackageName(String packageName, RequestCallback.OpenAppCallback callback) {
        IdcPacket_OpenAppRequest request = new IdcPacket_OpenAppRequest();
        request.packageName = packageName;
        doRequestWithCallback(request, callback);
        return request.getRequestId();
    }

    /**
     * Cancels only in the connection listener's callback table; no packet is sent to the remote
     * side here.
     */
    public void doCancelByRequestId(int reqId) {
        LogEx.i(tag(), (new StringBuilder()).append("cancel: ").append(reqId).toString());
        if (mConnListener != null) {
            mConnListener.cancelReqById(reqId);
        }
    }

    /**
     * Like doCancelByRequestId, but matches on the callback object; onModuleOffline uses it to
     * drop the pending system-info request.
     */
    public void doCancelByCallback(RequestCallback callback) {
        LogEx.i(tag(), (new StringBuilder()).append("cancel: ").append(callback).toString());
        if (mConnListener != null) {
            mConnListener.cancelReqBycCallback(callback);
        }
    }

    /**
     * Has no callback; without a module the send is skipped, and the id is returned either way.
     */
    public int doContinueDownload() {
        int requestId;
        LogEx.i(tag(), "hit");
        IdcPacket_ContinueDownloadRequest request = new IdcPacket_ContinueDownloadRequest();
        if (mAsModule == null) {
            requestId = request.getRequestId();
        } else {
            mAsModule.sendVConnPacket(request);
            requestId = request.getRequestId();
        }
        return requestId;
    }

    /**
     * Package and app-status listeners are kept in the connection listener, not in this class.
     */
    public void registerPackageActionListener(PackageActionListener l) {
        mConnListener.registerPackageActionListener(l);
    }

    public void unRegisterPackageActionListener(PackageActionListener l) {
        mConnListener.unRegisterPackageActionListener(l);
    }

    public void registerAppStatusChangedListener(AppStatusChangedListener l) {
        mConnListener.registerAppStatusChangedListener(l);
    }

    public void unRegisterAppStatusChangedListener(AppStatusChangedListener l) {
        mConnListener.unRegisterAppStatusChangedListener(l);
    }

    /**
     * Registering replays the current state so that a late listener catches up. Example: if the
     * check succeeded and the module is available, the listener gets onEnvCheckResult(true) and
     * then onModuleOnline. If the check failed, it gets only onEnvCheckResult(false). While the
     * check is idle or working, it gets nothing until the next event. A null or duplicate listener
     * trips an assertion.
     */
    public void registerModuleStatusListener(ASModuleStatusChangedListener l) {
        AssertEx.logic(l != null);
        AssertEx.logic(mModuleStatusChangedListeners.contains(l) == false);
        LogEx.i(tag(), (new StringBuilder()).append("hit, caller: ").append(LogEx.getCaller()).append(", check stat: ").append(mCheckEnvStatus).append(", module available: ").append(mAsModuleAvailable).toString());
        if (CheckEvnStatus.succ == mCheckEnvStatus) {
            l.onEnvCheckResult(true);
            if (mAsModuleAvailable) {
                l.onModuleOnline();
            }
        } else if (CheckEvnStatus.failed == mCheckEnvStatus) {
            l.onEnvCheckResult(false);
        }
        mModuleStatusChangedListeners.addLast(l);
        LogEx.i(tag(), (new StringBuilder()).append("status change listener count: ").append(mModuleStatusChangedListeners.size()).toString());
    }

    /**
     * Unknown listeners are ignored. A removed listener that was told the module is online gets
     * onModuleOffline(false), so its setup is undone.
     */
    public void unRegisterModuleStatusListener(ASModuleStatusChangedListener l) {
        AssertEx.logic(l != null);
        LogEx.i(tag(), (new StringBuilder()).append("hit, caller: ").append(LogEx.getCaller()).toString());
        boolean bRet = mModuleStatusChangedListeners.remove(l);
        if (bRet) {
            if (mAsModuleAvailable) {
                LogEx.i(tag(), "already available");
                l.onModuleOffline(false);
            }
            LogEx.i(tag(), (new StringBuilder()).append("status change listener count: ").append(mModuleStatusChangedListeners.size()).toString());
        }
    }

    /**
     * Null until the system-info reply arrives, and null again after module offline.
     */
    public SystemInfo getTvSystemInfo() {
        return mTVSystemInfo;
    }

    /**
     * Common send path. Without a module the packet is only logged: the callback is not stored and
     * no reply can reach it, yet callers still return the packet's id.
     */
    private void doRequestWithCallback(AbsIdcDataPacket packet, RequestCallback callback) {
        if (mAsModule == null) {
            LogEx.e(tag(), "AppStoreModuleController.doRequestWithCallback but module is unavailable");
        } else {
            // The callback is stored under the request id before the packet is sent, so it is in
            // place before any reply.
            mConnListener.addRequestCallback(packet.getRequestId(), callback);
            LogEx.d(tag(), (new StringBuilder()).append("AppStoreModuleController.doRequestWithCallback packet:").append(packet).toString());
            mAsModule.sendVConnPacket(packet);
        }
    }

    private enum CheckEvnStatus {
        idle,
        working,
        succ,
        failed
    }

    private void handleDevConnected() {
        startCheckEnv();
    }

    /**
     * Runs on connection error and in closeObj. Returning the check to idle lets the next
     * successful connect pass startCheckEnv's assertion; the haveInst guards let it run when
     * IdcCmds or IDC has no instance.
     */
    private void handleDevDisconnectedIf() {
        cancelCheckEnv();
        if (IdcCmds.haveInst()) {
            IdcCmds.getInst().cancelReqIf(mIdcCmdRespHandler);
        }
        if (IDC.haveInst()) {
            IDC.getInst().closeModuleIf("com.yunos.idc.appstore");
        }
    }

    /**
     * Listeners hear onStartCheckEnv, from last to first, before the status becomes working; a
     * listener that registers inside that callback gets no replay for this check.
     */
    private void startCheckEnv() {
        AssertEx.logic(CheckEvnStatus.idle == mCheckEnvStatus);
        int idcVer = IDC.getInst().getServerVersion();
        LogEx.i(tag(), (new StringBuilder()).append("IDC ver: ").append(idcVer).toString());
        Object tmpListeners[] = mModuleStatusChangedListeners.toArray();
        int i = tmpListeners.length - 1;
        while (i >= 0) {
            ((ASModuleStatusChangedListener) tmpListeners[i]).onStartCheckEnv();
            i--;
        }

        mCheckEnvStatus = CheckEvnStatus.working;
        // Example: a server version of 0xda fails at once and completes synchronously, while 0xdb
        // or higher sends the package query, answered later in mIdcCmdRespHandler.
        if (idcVer < AS_MIN_TV_IDC_VER) {
            handleCheckEnvComplete(false);
        } else {
            IdcCmds.getInst().queryPackageInfo("com.yunos.tv.appstore", mIdcCmdRespHandler);
        }
    }

    private void cancelCheckEnv() {
        LogEx.i(tag(), "hit");
        mCheckEnvStatus = CheckEvnStatus.idle;
    }

    /**
     * Ends the check begun by startCheckEnv; the assertion requires the status to still be
     * working, which a disconnect in between would have reset to idle.
     */
    private void handleCheckEnvComplete(boolean bSucc) {
        int i;
        LogEx.i(tag(), (new StringBuilder()).append("bSucc = ").append(bSucc).toString());
        AssertEx.logic(CheckEvnStatus.working == mCheckEnvStatus);
        Object tmpListeners[];
        if (bSucc) {
            mCheckEnvStatus = CheckEvnStatus.succ;
        } else {
            mCheckEnvStatus = CheckEvnStatus.failed;
        }
        tmpListeners = mModuleStatusChangedListeners.toArray();
        i = tmpListeners.length - 1;
        while (i >= 0) {
            ((ASModuleStatusChangedListener) tmpListeners[i]).onEnvCheckResult(bSucc);
            i--;
        }
        // Only a passing check launches the remote service and asks IDC to open the store module;
        // the module's availability then arrives through mModuleAvailableListener.
        if (bSucc) {
            IdcCmds.getInst().launchRemoteService("yunos.appstore.startprocessservice", "null");
            IDC.getInst().tryOpenModule("com.yunos.idc.appstore", mModuleAvailableListener);
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }


    /**
     * @ClassName: IEngHelper_AsModule
     * @Desc: 与engine模块组件的交互行为
     */
    public interface IEngHelper_AsModule {
        /**
         * Called through the built-in status listener when the module comes online.
         */
        public void initAsDependent();
        /**
         * Called on module offline, including the offline sent when closeObj unregisters the
         * built-in listener while the module is available.
         */
        public void freeAsDependentIf();
    }

    /**
     * @ClassName: AppstoreModule.AppStatusChangedListener 
     */
    public interface AppStatusChangedListener {
        public void onAppStatusChanged(IdcPacket_AppStatus status);
    }

    /**
     * Per connection, the order is onStartCheckEnv, then onEnvCheckResult, then on success
     * onModuleOnline after the system info arrives, and later onModuleOffline. The offline flag
     * comes from isOfflineForErr of the offline reason, or is false when the listener is
     * unregistered.
     */
    public interface ASModuleStatusChangedListener {
        public void onStartCheckEnv();
        public void onEnvCheckResult(boolean bSucc);
        public void onModuleOnline();
        public void onModuleOffline(boolean bOfflineForErr);
    }


    /**
     * @ClassName: AppstoreModule.PackageActionListener 
     */
    public interface PackageActionListener {
        public void onPackageAdded(String pkgname);
        public void onPackageRemoved(String pkgname);
    }

}
