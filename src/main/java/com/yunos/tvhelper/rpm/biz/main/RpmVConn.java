/*
 * Routes packets arriving on an IDC virtual connection to the request callbacks and listeners that
 * are waiting for them. A caller stores a RequestCallback under a request id with
 * addRequestCallback. onRecvPacket reads the packet id from the first four bytes and decodes the
 * matching response type. It hands the response to the callback stored under the response's
 * request id when that callback has the expected type, then drops the entry. Get-list replies are
 * the exception: their entry stays until a part is marked finished or interrupted, and a volatile
 * flag can suppress their delivery. Install-status packets are not tied to a request and go to
 * every registered listener.
 */
package com.yunos.tvhelper.rpm.biz.main;

import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_SystemInfo;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmPublic;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

class RpmVConn
        implements IdcPublic.IIdcVConnListener {

    /**
     * Pending requests keyed by request id. Each id holds at most one callback, so a second
     * addRequestCallback with the same id replaces the first.
     */
    private SparseArray<RpmPublic.RequestCallback> mCallbacks = new SparseArray<RpmPublic.RequestCallback>();
    /**
     * Sets, so adding the same listener twice still yields one notification per packet.
     */
    private Set<RpmPublic.AppStatusChangedListener> mAppStatusChangedListeners = new HashSet<RpmPublic.AppStatusChangedListener>();
    private Set<RpmPublic.PackageActionListener> mPackageActionListeners = new HashSet<RpmPublic.PackageActionListener>();

    // the default value of isGetlistCallbackAvailable is false;if true,the getlist request
    // can take callback work;if false , cancel callback work.
    private volatile boolean isGetlistCallbackAvailable = false;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * singleton
     */
    private static RpmVConn mInst;

    /**
     * Fails the AssertEx.logic check if an instance already exists, so each createInst must be
     * paired with freeInstIf.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new RpmVConn();
    }

    /**
     * Clears the static reference before closeObj, so haveInst already reports false during
     * teardown. Does nothing when no instance exists.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            RpmVConn tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Asserts an instance exists; call only between createInst and freeInstIf.
     */
    public static RpmVConn getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RpmVConn() {
    }

    /**
     * Pending requests are forgotten here, so any response that arrives later finds no callback
     * and is only logged.
     */
    private void closeObj() {
        mCallbacks.clear();
        mAppStatusChangedListeners.clear();
        mPackageActionListeners.clear();
    }

    /**
     * An unknown id is ignored; a later response for a cancelled id finds nothing to call but is
     * still decoded and logged.
     */
    public void cancelReqById(int requestId) {
        mCallbacks.remove(requestId);
    }

    /**
     * SparseArray.indexOfValue compares by reference, and only the first matching entry is
     * removed. If the same callback was stored under several ids, the remaining ones stay pending.
     */
    public void cancelReqBycCallback(RpmPublic.RequestCallback callback) {
        // A result of -1 means the callback is not pending, and nothing is removed.
        int index = mCallbacks.indexOfValue(callback);
        if (index > -1) {
            int requestId = mCallbacks.keyAt(index);
            mCallbacks.remove(requestId);
        }
    }

    public void addRequestCallback(int requestId, RpmPublic.RequestCallback callback) {
        mCallbacks.put(requestId, callback);
    }

    public void registerPackageActionListener(RpmPublic.PackageActionListener packageActionListener) {
        mPackageActionListeners.add(packageActionListener);
    }

    public void unRegisterPackageActionListener(RpmPublic.PackageActionListener packageActionListener) {
        if (mPackageActionListeners.contains(packageActionListener)) {
            mPackageActionListeners.remove(packageActionListener);
        }
    }

    public void registerAppStatusChangedListener(RpmPublic.AppStatusChangedListener appStatusChangedListener) {
        mAppStatusChangedListeners.add(appStatusChangedListener);
    }

    /**
     * whether close callback work,if <code>true</code>,the getList can run; if <code>false</code>,this method will cancel callback work.
     *
     * @param isGetlistCallbackAvailable
     */
    public void setGetListCallbackAvailable(boolean isGetlistCallbackAvailable) {
        // When false, the next get-list part that has a GetlistCallback is not delivered and its
        // entry is removed. Later parts of that list are then dropped even if the flag is set back
        // to true.
        this.isGetlistCallbackAvailable = isGetlistCallbackAvailable;
    }

    public void unRegisterAppStatusChangedListener(RpmPublic.AppStatusChangedListener appStatusChangedListener) {
        if (mAppStatusChangedListeners.contains(appStatusChangedListener)) {
            mAppStatusChangedListeners.remove(appStatusChangedListener);
        }
    }

    @Override
    public void onRecvPacket(byte[] packetBody) {
        // decodeHeader returns -1 for a null or too-short body, which matches no case and ends in
        // the default log.
        int pid = decodeHeader(packetBody);
        switch (pid) {
            case AbsIdcDataPacket.ID_GETAPPINFO_RESPONSE://获取指定应用信息

            {
                IdcPacket_GetAppInfoResponse getAppInfoResponse = new IdcPacket_GetAppInfoResponse();
                getAppInfoResponse.decodeParams(packetBody);
                // Looked up by the request id carried inside the decoded response. A callback of
                // the wrong type is not invoked but is still removed below.
                RpmPublic.RequestCallback callback = mCallbacks.get(getAppInfoResponse.getRequestId());
                if (callback != null && callback instanceof RpmPublic.RequestCallback.GetAppInfoCallback) {
                    RpmPublic.RequestCallback.GetAppInfoCallback getAppInfoCallback = (RpmPublic.RequestCallback.GetAppInfoCallback) callback;
                    getAppInfoCallback.onRequestDone(getAppInfoResponse);
                }
                // Removal happens whether or not a callback was found, so one response always ends
                // this request.
                mCallbacks.remove(getAppInfoResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_GETAPPINFO_RESPONSE  pid: " + pid + " -- " + getAppInfoResponse + " -- " + callback);
            }
            break;
            case AbsIdcDataPacket.ID_GETLIST_RESPONSE://获取应用列表
            {
                IdcPacket_GetListResponse getAppListResponse = new IdcPacket_GetListResponse();
                getAppListResponse.decodeParams(packetBody);
                // A get-list request can receive several response parts under the same request id.
                RpmPublic.RequestCallback callback = mCallbacks.get(getAppListResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_GETLIST_RESPONSE  pid: " + pid + " -- " + getAppListResponse + " -- " + callback + " -- isGetlistCallbackAvailable:" + isGetlistCallbackAvailable);
                if (callback != null && callback instanceof RpmPublic.RequestCallback.GetlistCallback) {
                    RpmPublic.RequestCallback.GetlistCallback getAppListCallback = (RpmPublic.RequestCallback.GetlistCallback) callback;
                    // Returning here leaves onRecvPacket at once, skipping the
                    // finished/interrupted check below. The entry is already removed, so that
                    // check is not needed.
                    if (isGetlistCallbackAvailable == false) {
                        mCallbacks.remove(getAppListResponse.getRequestId());
                        return;
                    }
                    getAppListCallback.onRequestDone(getAppListResponse);
                }

                // Keeps the entry alive across parts. For example, with three parts where only the
                // third has isFinished set, the callback receives all three and is removed after
                // the third. This also runs when no matching callback was found.
                if (getAppListResponse.isFinished || getAppListResponse.isInterrupt) {
                    mCallbacks.remove(getAppListResponse.getRequestId());
                }
            }
            break;
            case AbsIdcDataPacket.ID_INSTALL_RESPONSE:// 应用安装
            {
                IdcPacket_InstallResponse installResponse = new IdcPacket_InstallResponse();
                installResponse.decodeParams(packetBody);
                RpmPublic.RequestCallback callback = mCallbacks.get(installResponse.getRequestId());
                if (callback != null && callback instanceof RpmPublic.RequestCallback.InstallCallback) {
                    RpmPublic.RequestCallback.InstallCallback installCallback = (RpmPublic.RequestCallback.InstallCallback) callback;
                    installCallback.onRequestDone(installResponse);
                }
                mCallbacks.remove(installResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_INSTALL_RESPONSE  pid: " + pid + " -- " + installResponse + " -- " + callback);
            }
            break;
            case AbsIdcDataPacket.ID_UNINSTALL_RESPONSE:// 应用卸载
            {
                IdcPacket_UninstallResponse uninstallResponse = new IdcPacket_UninstallResponse();
                uninstallResponse.decodeParams(packetBody);
                RpmPublic.RequestCallback callback = mCallbacks.get(uninstallResponse.getRequestId());
                if (callback != null && callback instanceof RpmPublic.RequestCallback.DeleteCallback) {
                    RpmPublic.RequestCallback.DeleteCallback deleteCallback = (RpmPublic.RequestCallback.DeleteCallback) callback;
                    deleteCallback.onRequestDone(uninstallResponse);
                }
                mCallbacks.remove(uninstallResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_UNINSTALL_RESPONSE  pid: " + pid + " -- " + uninstallResponse + " -- " + callback);
                LogEx.d(tag(), "handleMessage  default  pid = " + pid);
            }
            break;
            case AbsIdcDataPacket.ID_INSTALL_STATUS:// 安装状态回调
            {
                IdcPacket_AppStatus appStatus = new IdcPacket_AppStatus();
                appStatus.decodeParams(packetBody);
                LogEx.d(tag(), "handleMessage appStatus : " + appStatus + " , listener count : " + mAppStatusChangedListeners.size() + " ," + "mPackageActionListeners :" + mPackageActionListeners.size());
                if (mAppStatusChangedListeners.size() > 0) {
                    // Listeners are iterated over an array copy, so a listener may register or
                    // unregister during its callback without disturbing the iteration.
                    Object[] listeners = mAppStatusChangedListeners.toArray();
                    for (Object object : listeners) {
                        ((RpmPublic.AppStatusChangedListener) object).onAppStatusChanged(appStatus);
                    }
                }
                if (mPackageActionListeners.size() > 0) {
                    // STATUS_INSTALLED is passed on as onPackageAdded and STATUS_UNINSTALLED as
                    // onPackageRemoved. Any other status reaches only the
                    // AppStatusChangedListeners.
                    if (appStatus.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                        for (Object object : mPackageActionListeners.toArray()) {
                            ((RpmPublic.PackageActionListener) object).onPackageAdded(appStatus.packageName);
                        }
                    } else if (appStatus.status == IdcPacket_AppStatus.STATUS_UNINSTALLED) {
                        for (Object object : mPackageActionListeners.toArray()) {
                            ((RpmPublic.PackageActionListener) object).onPackageRemoved(appStatus.packageName);
                        }
                    }
                }
                LogEx.d(tag(), "handleMessage  ID_INSTALL_STATUS  pid: " + pid + " -- " + appStatus);
            }
            break;
            case AbsIdcDataPacket.ID_OPENAPP_RESPONSE:// 打开应用
            {
                IdcPacket_OpenAppResponse openAppResponse = new IdcPacket_OpenAppResponse();
                openAppResponse.decodeParams(packetBody);
                RpmPublic.RequestCallback callback = mCallbacks.get(openAppResponse.getRequestId());
                if (callback != null && callback instanceof RpmPublic.RequestCallback.OpenAppCallback) {
                    RpmPublic.RequestCallback.OpenAppCallback openAppCallback = (RpmPublic.RequestCallback.OpenAppCallback) callback;
                    openAppCallback.onRequestDone(openAppResponse);
                }
                mCallbacks.remove(openAppResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_OPENAPP_RESPONSE  pid: " + pid + " -- " + openAppResponse + " -- " + callback);
            }
            break;
            case AbsIdcDataPacket.ID_UPDATE_RESPONSE:// 应用更新
            {
                IdcPacket_UpdateResponse updateResponse = new IdcPacket_UpdateResponse();
                updateResponse.decodeParams(packetBody);
                RpmPublic.RequestCallback callback = mCallbacks.get(updateResponse.getRequestId());
                if (callback != null && callback instanceof RpmPublic.RequestCallback.UpdateCallback) {
                    RpmPublic.RequestCallback.UpdateCallback openAppCallback = (RpmPublic.RequestCallback.UpdateCallback) callback;
                    openAppCallback.onRequestDone(updateResponse);
                }
                mCallbacks.remove(updateResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_UPDATE_RESPONSE  pid: " + pid + " -- " + updateResponse + " -- " + callback);
            }
            break;
            case AbsIdcDataPacket.ID_SYSTEMINFO:// 获取tv 系统信息
            {
                IdcPacket_SystemInfo systemInfo = new IdcPacket_SystemInfo();
                systemInfo.decodeParams(packetBody);
                RpmPublic.RequestCallback callback = mCallbacks.get(systemInfo.getRequestId());
                // Only the decoded SystemInfo payload is passed to the callback, not the packet
                // wrapper.
                if (null != callback && callback instanceof RpmPublic.RequestCallback.GetSystemInfoCallback) {
                    ((RpmPublic.RequestCallback.GetSystemInfoCallback) callback).onRequestDone(systemInfo.mSystemInfo);
                }
                mCallbacks.remove(systemInfo.getRequestId());
                LogEx.d(tag(), "handleMessage systemInfo : " + systemInfo.toString());
            }
            break;
            // Covers packet ids without a handler, including the -1 that decodeHeader returns for
            // short bodies.
            default:
                LogEx.d(tag(), "handleMessage  default  pid = " + pid);
                break;
        }
    }

    /**
     * Requires at least 8 bytes although only the first 4 are read. ByteBuffer defaults to
     * big-endian, so bytes 00 00 00 05 yield packet id 5.
     */
    private int decodeHeader(byte[] data) {
        if (null == data || data.length < 8) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return buffer.getInt();
    }
}
