/*
 * Turns raw byte packets from an IDC virtual connection into decoded response objects and sends
 * each one to the RequestCallback registered under the same request id. App-status packets are
 * broadcast to the registered listener sets instead. The leading int of each packet selects the
 * packet type through decodeHeader. Callers must register a callback with addRequestCallback
 * before the matching response arrives, or the response is decoded and then dropped. Each
 * single-shot response removes its callback after dispatch. A get-list callback stays registered
 * until a finished or interrupted packet arrives. Only the get-list flag is volatile; the callback
 * map and listener sets have no locking.
 */
package com.yunos.tvhelper.appstore;

import android.util.SparseArray;

import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_SystemInfo;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.lib.tvhelperengine.idc.IdcCommon;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class ASIdcVConnListener implements IdcCommon.IIdcVConnListener {

    /**
     * Pending requests keyed by request id; each id holds at most one callback, and a later put
     * under the same id replaces the earlier one.
     */
    private SparseArray<RequestCallback> mCallbacks = new SparseArray<RequestCallback>();
    private Set<AppStoreModule.AppStatusChangedListener> mAppStatusChangedListeners = new HashSet<AppStoreModule.AppStatusChangedListener>();
    private Set<AppStoreModule.PackageActionListener> mPackageActionListeners = new HashSet<AppStoreModule.PackageActionListener>();
    /**
     * Volatile so that a value written by any thread is seen by onRecvPacket. While it is false,
     * an arriving get-list response removes its GetlistCallback instead of invoking it.
     */
    private volatile boolean isGetlistCallbackAvailable = false;

    public void cancelReqById(int reqId) {
        mCallbacks.remove(reqId);
    }

    /**
     * SparseArray.indexOfValue compares with == and returns only the first match. A callback
     * registered under two ids is therefore removed from just one of them per call.
     */
    public void cancelReqBycCallback(RequestCallback callback) {
        int index = mCallbacks.indexOfValue(callback);
        if (index > -1) {
            // remove takes a key, not an index, so the index found by the search is mapped back to
            // its request id first.
            mCallbacks.remove(mCallbacks.keyAt(index));
        }
    }

    public void addRequestCallback(int requestId, RequestCallback callback) {
        this.mCallbacks.put(requestId, callback);
    }

    public void registerPackageActionListener(AppStoreModule.PackageActionListener l) {
        this.mPackageActionListeners.add(l);
    }

    public void unRegisterPackageActionListener(AppStoreModule.PackageActionListener l) {
        if (this.mPackageActionListeners.contains(l)) {
            this.mPackageActionListeners.remove(l);
        }
    }

    public void registerAppStatusChangedListener(AppStoreModule.AppStatusChangedListener l) {
        this.mAppStatusChangedListeners.add(l);
    }

    public void setGetListCallbackAvailable(boolean available) {
        isGetlistCallbackAvailable = available;
    }

    public void unRegisterAppStatusChangedListener(AppStoreModule.AppStatusChangedListener l) {
        if (this.mAppStatusChangedListeners.contains(l)) {
            this.mAppStatusChangedListeners.remove(l);
        }
    }

    /**
     * Leaves the package-action listeners and the get-list flag as they were.
     */
    public void clear() {
        this.mAppStatusChangedListeners.clear();
        this.mCallbacks.clear();
    }

    @Override
    public void onRecvPacket(byte[] buf) {
        AppStoreModule.logd("RequestHandler.handleMessage buf:" + buf);
        long before = System.currentTimeMillis();

        // A null buffer, or one shorter than the header, yields ID_INVALID, which is handled by
        // the default branch.
        int pid = decodeHeader(buf);
        switch (pid) {
            case AbsIdcDataPacket.ID_GETLIST_RESPONSE: {
                IdcPacket_GetListResponse getListResponse = new IdcPacket_GetListResponse();
                getListResponse.decodeParams(buf);
                RequestCallback getlistCallback = mCallbacks.get(getListResponse.getRequestId());
                AppStoreModule.logd("handleMessage  ID_GETLIST_RESPONSE  pid: " + pid + " -- " + getListResponse + " -- "
                        + getlistCallback + " -- isGetlistCallbackAvailable:" + isGetlistCallbackAvailable);
                if (getlistCallback != null) {
                    if (getlistCallback instanceof RequestCallback.GetlistCallback) {
                        // When the flag is off, the break leaves the switch at once and skips the
                        // finished check below. Control still reaches the timing log at the end of
                        // the method.
                        if (isGetlistCallbackAvailable) {
                            ((RequestCallback.GetlistCallback) getlistCallback).onRequestDone(getListResponse);
                        } else {
                            mCallbacks.remove(getListResponse.getRequestId());
                            break;
                        }
                    }
                }
                // A list can arrive split over several packets, so the callback stays registered
                // until a packet marks the end. For example, with three packets where only the
                // third has isFinished set, the callback runs three times and is removed after the
                // third. A callback of a non-get-list type is never invoked here, but it is still
                // removed at that point.
                if (getListResponse.isFinished || getListResponse.isInterrupt) {
                    mCallbacks.remove(getListResponse.getRequestId());
                }
                break;
            }
            case AbsIdcDataPacket.ID_OPENAPP_RESPONSE: {
                IdcPacket_OpenAppResponse openAppResponse = new IdcPacket_OpenAppResponse();
                openAppResponse.decodeParams(buf);
                RequestCallback openCallback = mCallbacks.get(openAppResponse.getRequestId());
                if (openCallback != null) {
                    if (openCallback instanceof RequestCallback.OpenAppCallback) {
                        ((RequestCallback.OpenAppCallback) openCallback).onRequestDone(openAppResponse);
                    }
                }
                // Removal happens whether or not a callback was found or had the expected type. A
                // callback of the wrong type under this id is therefore discarded without being
                // called.
                mCallbacks.remove(openAppResponse.getRequestId());
                AppStoreModule.logd("handleMessage  ID_OPENAPP_RESPONSE  pid: " + pid + " -- " + openAppResponse + " -- "
                        + openCallback);
                break;
            }
            // Same single-shot pattern as the open-app case: look up by request id, invoke only on
            // a type match, then always remove.
            case AbsIdcDataPacket.ID_GETAPPINFO_RESPONSE: {
                IdcPacket_GetAppInfoResponse getAppInfoResponse = new IdcPacket_GetAppInfoResponse();
                getAppInfoResponse.decodeParams(buf);
                RequestCallback getappinfocCallback = mCallbacks.get(getAppInfoResponse.getRequestId());
                if (getappinfocCallback != null) {
                    if (getappinfocCallback instanceof RequestCallback.GetAppInfoCallback) {
                        ((RequestCallback.GetAppInfoCallback) getappinfocCallback).onRequestDone(getAppInfoResponse);
                    }
                }
                mCallbacks.remove(getAppInfoResponse.getRequestId());
                AppStoreModule.logd("handleMessage  ID_GETAPPINFO_RESPONSE  pid: " + pid + " -- " + getAppInfoResponse + " -- "
                        + getappinfocCallback);
                break;
            }
            case AbsIdcDataPacket.ID_INSTALL_RESPONSE: {
                IdcPacket_InstallResponse installResponse = new IdcPacket_InstallResponse();
                installResponse.decodeParams(buf);
                RequestCallback installCallback = mCallbacks.get(installResponse.getRequestId());
                if (installCallback != null) {
                    if (installCallback instanceof RequestCallback.InstallCallback) {
                        ((RequestCallback.InstallCallback) installCallback).onRequestDone(installResponse);
                    }
                }
                mCallbacks.remove(installResponse.getRequestId());
                AppStoreModule.logd("handleMessage  ID_INSTALL_RESPONSE  pid: " + pid + " -- " + installResponse + " -- "
                        + installCallback);
                break;
            }
            case AbsIdcDataPacket.ID_UPDATE_RESPONSE: {
                IdcPacket_UpdateResponse updateResponse = new IdcPacket_UpdateResponse();
                updateResponse.decodeParams(buf);
                RequestCallback updateCallback = mCallbacks.get(updateResponse.getRequestId());
                if (updateCallback != null) {
                    if (updateCallback instanceof RequestCallback.UpdateCallback) {
                        ((RequestCallback.UpdateCallback) updateCallback).onRequestDone(updateResponse);
                    }
                }
                mCallbacks.remove(updateResponse.getRequestId());
                AppStoreModule.logd("handleMessage  ID_UPDATE_RESPONSE  pid: " + pid + " -- " + updateResponse + " -- "
                        + updateCallback);
                break;
            }
            // Status packets are pushed by the remote side and are not tied to a request id, so
            // they go to every listener rather than to a callback.
            case AbsIdcDataPacket.ID_INSTALL_STATUS: {
                IdcPacket_AppStatus appStatus = new IdcPacket_AppStatus();
                appStatus.decodeParams(buf);
                AppStoreModule.logd("handleMessage appStatus : " + appStatus + " , listener count : "
                        + this.mAppStatusChangedListeners.size() + " ,mPackageActionListeners :"
                        + this.mPackageActionListeners.size());
                if (this.mAppStatusChangedListeners.size() > 0) {
                    // Iterating over an array copy lets a listener register or unregister during
                    // its own callback without a ConcurrentModificationException from the HashSet.
                    Object[] tmpStatusChangedListeners = this.mAppStatusChangedListeners.toArray();
                    for (Object listener : tmpStatusChangedListeners) {
                        ((AppStoreModule.AppStatusChangedListener) listener).onAppStatusChanged(appStatus);
                    }
                }
                if (this.mPackageActionListeners.size() > 0) {
                    // Only the installed and uninstalled statuses reach package-action listeners;
                    // any other status goes only to the status-changed listeners above.
                    if (appStatus.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                        Object[] tmpPackageActionListeners = this.mPackageActionListeners.toArray();
                        for (Object listener : tmpPackageActionListeners) {
                            ((AppStoreModule.PackageActionListener) listener).onPackageAdded(appStatus.packageName);
                        }
                    } else if (appStatus.status == IdcPacket_AppStatus.STATUS_UNINSTALLED) {
                        Object[] tmpPackageActionListeners = this.mPackageActionListeners.toArray();
                        for (Object listener : tmpPackageActionListeners) {
                            ((AppStoreModule.PackageActionListener) listener).onPackageRemoved(appStatus.packageName);
                        }
                    }
                }
                AppStoreModule.logd("handleMessage  ID_INSTALL_STATUS  pid: " + pid + " -- " + appStatus);
                // Returning here skips the timing log at the end of the method.
                return;
            }
            case AbsIdcDataPacket.ID_SYSTEMINFO: {
                IdcPacket_SystemInfo systemInfo = new IdcPacket_SystemInfo();
                systemInfo.decodeParams(buf);
                RequestCallback getSystemInfoCallback = mCallbacks.get(systemInfo.getRequestId());
                if (getSystemInfoCallback != null) {
                    if (getSystemInfoCallback instanceof RequestCallback.GetSystemInfoCallback) {
                        ((RequestCallback.GetSystemInfoCallback) getSystemInfoCallback)
                                .onRequestDone(systemInfo.mSystemInfo);
                    }
                }
                mCallbacks.remove(systemInfo.getRequestId());
                AppStoreModule.logd("handleMessage systemInfo : " + systemInfo.toString());
                return;
            }
            case AbsIdcDataPacket.ID_UNINSTALL_RESPONSE: {
                IdcPacket_UninstallResponse uninstallResponse = new IdcPacket_UninstallResponse();
                uninstallResponse.decodeParams(buf);
                RequestCallback uninstallCallback = mCallbacks.get(uninstallResponse.getRequestId());
                if (uninstallCallback != null) {
                    if (uninstallCallback instanceof RequestCallback.DeleteCallback) {
                        ((RequestCallback.DeleteCallback) uninstallCallback).onRequestDone(uninstallResponse);
                    }
                }
                // The callback is removed even when it is not a DeleteCallback.
                mCallbacks.remove(uninstallResponse.getRequestId());
                AppStoreModule.logd("handleMessage  ID_UNINSTALL_RESPONSE  pid: " + pid + " -- " + uninstallResponse + " -- "
                        + uninstallCallback);
                // falls through to the default log
            }
            // Catches ID_INVALID from a short or null buffer and any packet id not listed above.
            default: {
                AppStoreModule.logd("handleMessage  default  pid = " + pid);
                return;
            }
        }

        // Only the get-list, open-app, get-app-info, install and update branches reach this line,
        // because they break. Every other branch returns first.
        AppStoreModule.logd("RequestHandler.handleMessage  spend :" + (System.currentTimeMillis() - before));
    }

    private static int decodeHeader(byte[] buf) {
        int packetId = AbsIdcDataPacket.ID_INVALID;
        // The buffer must be at least HEAD_LEGTH bytes long, but only its first four bytes are
        // read, as a big-endian int (ByteBuffer's default order). For example, leading bytes 00 00
        // 00 05 give packet id 5.
        if (null != buf && buf.length >= AbsIdcDataPacket.HEAD_LEGTH) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
            packetId = byteBuffer.getInt();
            AppStoreModule.logd(" decodeHeader -------> packetId = " + packetId);
        }
        return packetId;
    }

}
