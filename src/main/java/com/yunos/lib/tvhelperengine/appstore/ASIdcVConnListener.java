/*
 * Receives raw packets from an IDC virtual connection and routes them to app-store callers. Each
 * request registers a RequestCallback under its request id in mCallbacks. onRecvPacket reads the
 * packet id from the buffer head, decodes the matching response type, calls the stored callback if
 * it is of the expected subtype, and then drops the entry. Get-list responses may arrive in
 * several parts, so their entry stays until a part is marked finished or interrupted, and they are
 * delivered only while setGetListCallbackAvailable(true) is in effect. Install-status packets
 * carry no request lookup; they go to every status listener, and installs and uninstalls also go
 * to the package-action listeners.
 */
package com.yunos.lib.tvhelperengine.appstore;

import android.util.SparseArray;

import com.yunos.lib.tvhelperengine.idc.IdcCommon;
import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_SystemInfo;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

class ASIdcVConnListener implements IdcCommon.IIdcVConnListener {
    private String tag() {
        return LogEx.tag(this);
    }

    public void cancelReqById(int reqid) {
        // After cancelling, a late response for this id finds no callback, is only logged, and its
        // removal is a no-op.
        mCallbacks.remove(reqid);
    }

    public void cancelReqBycCallback(RequestCallback callback) {
        // SparseArray.indexOfValue compares by identity. Only the first entry holding this
        // callback is removed, so other ids registered with the same object remain.
        int position = mCallbacks.indexOfValue(callback);
        if(position > -1) {
           mCallbacks.remove(mCallbacks.keyAt(position));
        }
    }

    public void addRequestCallback(int requestId,RequestCallback callback) {
        // Replaces any callback already stored under the same request id.
        mCallbacks.put(requestId,callback);
    }
    public void registerPackageActionListener(
            AppstoreModule.PackageActionListener l) {
        // The listeners live in a HashSet, so registering the same listener twice has no extra
        // effect.
        mPackageActionListeners.add(l);
    }

    public void unRegisterPackageActionListener(
            AppstoreModule.PackageActionListener l) {
        if(mPackageActionListeners.contains(l))
           mPackageActionListeners.remove(l);
    }

    public void registerAppStatusChangedListener(AppstoreModule.AppStatusChangedListener l) {
        mAppStatusChangedListeners.add(l);
    }

    public void setGetListCallbackAvailable(boolean available) {
        // The flag is volatile, so a change made on another thread is seen by the next get-list
        // packet.
        isGetlistCallbackAvailable = available;
    }

    public void unRegisterAppStatusChangedListener(AppstoreModule.AppStatusChangedListener l) {
        if (mAppStatusChangedListeners.contains(l))
            mAppStatusChangedListeners.remove(l);
    }

    /**
     * Drops the status listeners and pending callbacks; package-action listeners and the get-list
     * flag stay as they are.
     */
    public void clear() {
        mAppStatusChangedListeners.clear();
        mCallbacks.clear();
    }
    @Override
    public void onRecvPacket(byte[] buf) {
        // A null buffer, or one shorter than the header, yields ID_INVALID.
        int pid = decodeHeader(buf);
        switch (pid) {
            case AbsIdcDataPacket.ID_GETAPPINFO_RESPONSE: {
                IdcPacket_GetAppInfoResponse getAppInfoResponse = new IdcPacket_GetAppInfoResponse();
                getAppInfoResponse.decodeParams(buf);
                RequestCallback getappinfocCallback = mCallbacks.get(getAppInfoResponse.getRequestId());
                // A callback of another subtype under this id is not called, but its entry is
                // still removed below.
                if(null != getappinfocCallback && getappinfocCallback instanceof RequestCallback.GetAppInfoCallback){
                    ((RequestCallback.GetAppInfoCallback)getappinfocCallback).onRequestDone(getAppInfoResponse);
                }

                // The entry is removed even when no callback was found, so each id is answered at
                // most once.
                mCallbacks.remove(getAppInfoResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_GETAPPINFO_RESPONSE  pid: " + pid + " -- "
                        + getAppInfoResponse + " -- " + getappinfocCallback);
            }
                break;

            case AbsIdcDataPacket.ID_INSTALL_RESPONSE: {
                IdcPacket_InstallResponse installResponse = new IdcPacket_InstallResponse();
                installResponse.decodeParams(buf);
                RequestCallback installCallback = mCallbacks
                    .get(installResponse.getRequestId());
                if(null != installCallback && installCallback instanceof RequestCallback.InstallCallback){
                    ((RequestCallback.InstallCallback)installCallback).onRequestDone(installResponse);
                }

                mCallbacks.remove(installResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_INSTALL_RESPONSE  pid: " + pid + " -- "
                        + installResponse + " -- " + installCallback);
            }
                break;

            case AbsIdcDataPacket.ID_UPDATE_RESPONSE: {
                IdcPacket_UpdateResponse updateResponse = new IdcPacket_UpdateResponse();
                updateResponse.decodeParams(buf);
                RequestCallback updateCallback = mCallbacks
                    .get(updateResponse.getRequestId());
                if(null != updateCallback && updateCallback instanceof RequestCallback.UpdateCallback){
                    ((RequestCallback.UpdateCallback)updateCallback).onRequestDone(updateResponse);
                }

                mCallbacks.remove(updateResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_UPDATE_RESPONSE  pid: " + pid + " -- "
                        + updateResponse + " -- " + updateCallback);
            }
                break;
            case AbsIdcDataPacket.ID_GETLIST_RESPONSE: {
                // A list can span several response packets that share one request id.
                IdcPacket_GetListResponse getListResponse = new IdcPacket_GetListResponse();
                getListResponse.decodeParams(buf);
                RequestCallback getlistCallback = mCallbacks.get(getListResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_GETLIST_RESPONSE  pid: " + pid + " -- "
                        + getListResponse + " -- " + getlistCallback +
                        " -- isGetlistCallbackAvailable:" + isGetlistCallbackAvailable);
                if(null != getlistCallback && getlistCallback instanceof RequestCallback.GetlistCallback){
                    // While delivery is disabled, the pending callback is dropped at once and the
                    // break skips the finished check below.
                    if(isGetlistCallbackAvailable) {
                        ((RequestCallback.GetlistCallback) getlistCallback).onRequestDone(getListResponse);
                    } else {
                        mCallbacks.remove(getListResponse.getRequestId());
                        break;
                    }
                }

                // Until a part is finished or interrupted, the entry stays registered for the next
                // parts of the same list.
                if(getListResponse.isFinished || getListResponse.isInterrupt) {
                    mCallbacks.remove(getListResponse.getRequestId());
                }
            }
                break;
            case AbsIdcDataPacket.ID_OPENAPP_RESPONSE: {
                IdcPacket_OpenAppResponse openAppResponse = new IdcPacket_OpenAppResponse();
                openAppResponse.decodeParams(buf);
                RequestCallback openCallback = mCallbacks.get(openAppResponse.getRequestId());
                if(null != openCallback && openCallback instanceof RequestCallback.OpenAppCallback){
                    ((RequestCallback.OpenAppCallback)openCallback).onRequestDone(openAppResponse);
                }

                mCallbacks.remove(openAppResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_OPENAPP_RESPONSE  pid: " + pid + " -- "
                        + openAppResponse + " -- " + openCallback);
            }
            break;
            case AbsIdcDataPacket.ID_SYSTEMINFO:
            {
                IdcPacket_SystemInfo systemInfo = new IdcPacket_SystemInfo();
                systemInfo.decodeParams(buf);
                RequestCallback getSystemInfoCallback = mCallbacks
                    .get(systemInfo.getRequestId());
                if (null != getSystemInfoCallback &&
                    getSystemInfoCallback instanceof RequestCallback.GetSystemInfoCallback) {
                    ((RequestCallback.GetSystemInfoCallback)getSystemInfoCallback).
                        onRequestDone(systemInfo.mSystemInfo);
                }

                mCallbacks.remove(systemInfo.getRequestId());
                LogEx.d(tag(),"handleMessage systemInfo : " + systemInfo.toString());
            }
            break;
            case AbsIdcDataPacket.ID_INSTALL_STATUS: {
                IdcPacket_AppStatus appStatus = new IdcPacket_AppStatus();
                appStatus.decodeParams(buf);
                LogEx.d(tag(), "handleMessage appStatus : " + appStatus
                        + " , listener count : " + mAppStatusChangedListeners.size()
                        + " ,mPackageActionListeners :" + mPackageActionListeners.size());
                if(mAppStatusChangedListeners.size() > 0) {
                    // Listeners are iterated over a snapshot array, so one that unregisters during
                    // the callback does not disturb the loop.
                    Object [] tmpStatusChangedListeners = mAppStatusChangedListeners.toArray();
                    for (Object listener : tmpStatusChangedListeners) {
                        ((AppstoreModule.AppStatusChangedListener)listener).onAppStatusChanged(appStatus);
                    }
                }
                if(mPackageActionListeners.size() > 0) {
                    // STATUS_INSTALLED is dispatched as a package add. STATUS_UNINSTALLED is
                    // dispatched as a remove; other statuses reach only the status listeners.
                    if(appStatus.status == IdcPacket_AppStatus.STATUS_INSTALLED){
                        Object [] tmpPackageActionListeners = mPackageActionListeners.toArray();
                        for (Object listener : tmpPackageActionListeners) {
                            ((AppstoreModule.PackageActionListener)listener).onPackageAdded(appStatus.packageName);
                        }
                    } else if(appStatus.status  == IdcPacket_AppStatus.STATUS_UNINSTALLED){
                        Object [] tmpPackageActionListeners = mPackageActionListeners.toArray();
                        for (Object listener : tmpPackageActionListeners) {
                            ((AppstoreModule.PackageActionListener)listener).onPackageRemoved(appStatus.packageName);
                        }
                    }
                }

                LogEx.d(tag(), "handleMessage  ID_INSTALL_STATUS  pid: " + pid + " -- "
                        + appStatus);
            }
                break;
            case AbsIdcDataPacket.ID_UNINSTALL_RESPONSE: {
                IdcPacket_UninstallResponse uninstallResponse = new IdcPacket_UninstallResponse();
                uninstallResponse.decodeParams(buf);
                RequestCallback uninstallCallback = mCallbacks.get(uninstallResponse.getRequestId());
                // Uninstall responses are delivered only to callbacks of the DeleteCallback
                // subtype.
                if(null != uninstallCallback && uninstallCallback instanceof RequestCallback.DeleteCallback){
                    ((RequestCallback.DeleteCallback)uninstallCallback).onRequestDone(uninstallResponse);
                }

                mCallbacks.remove(uninstallResponse.getRequestId());
                LogEx.d(tag(), "handleMessage  ID_UNINSTALL_RESPONSE  pid: " + pid + " -- "
                        + uninstallResponse + " -- " + uninstallCallback);
            }
            default:
                LogEx.d(tag(),"handleMessage  default  pid = "+pid);
                break;
        }
    }

    /**
     * Reads the packet id as a big-endian int, ByteBuffer's default order, from the first four
     * bytes once the buffer holds at least HEAD_LEGTH bytes.
     */
    private int decodeHeader( byte[] buf) {
        int retVal = AbsIdcDataPacket.ID_INVALID;

        if ( (null != buf) && (buf.length >= AbsIdcDataPacket.HEAD_LEGTH) ) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
            retVal = byteBuffer.getInt();
        }

        return retVal;
    }
    //request callback map
    private SparseArray<RequestCallback> mCallbacks  = new SparseArray<RequestCallback>();
    //app status listeners
    private Set<AppstoreModule.AppStatusChangedListener> mAppStatusChangedListeners = new HashSet<AppstoreModule.AppStatusChangedListener>();
    /**
     * Notified only for install-status packets whose status is installed or uninstalled.
     */
    private Set<AppstoreModule.PackageActionListener> mPackageActionListeners = new HashSet<AppstoreModule.PackageActionListener>();
    /**
     * Starts false, so get-list responses are dropped until a caller enables delivery.
     */
    private volatile boolean isGetlistCallbackAvailable = false;
}
