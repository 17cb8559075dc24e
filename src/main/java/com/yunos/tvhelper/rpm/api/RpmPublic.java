/*
 * Declares the public contract of the RPM feature. IRPM sends app-management requests to the TV:
 * list, info, install, update, uninstall, open and download control. Most request calls return a
 * request id, and each RequestCallback subtype receives the typed response for one kind of
 * request. A pending request can later be dropped by its id or by its callback object.
 * PackageActionListener and AppStatusChangedListener receive pushed notifications, while
 * IRpmObserver reports when RPM becomes available or unavailable and exposes the TV's system
 * information.
 */
package com.yunos.tvhelper.rpm.api;

import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;

public class RpmPublic {
	/**
	 * Common base type, so cancelling by callback accepts any of the typed callbacks below.
	 */
	public interface RequestCallback {

		interface UpdateCallback extends RequestCallback {
			void onRequestDone(IdcPacket_UpdateResponse rsp);
		}

		interface DeleteCallback extends RequestCallback {
			void onRequestDone(IdcPacket_UninstallResponse rsp);
		}

		interface InstallCallback extends RequestCallback {
			void onRequestDone(IdcPacket_InstallResponse rsp);
		}

		interface GetAppInfoCallback extends RequestCallback {
			void onRequestDone(IdcPacket_GetAppInfoResponse rsp);
		}

		interface GetlistCallback extends RequestCallback {
			void onRequestDone(IdcPacket_GetListResponse rsp);
		}

		interface OpenAppCallback extends RequestCallback {
			void onRequestDone(IdcPacket_OpenAppResponse rsp);
		}

		interface GetSystemInfoCallback extends RequestCallback {
			void onRequestDone(SystemInfo systemInfo);
		}

	}

	public interface PackageActionListener {
		void onPackageAdded(String packageName);

		void onPackageRemoved(String packageName);
	}

	public interface AppStatusChangedListener {
		void onAppStatusChanged(IdcPacket_AppStatus statusChanged);
	}

	public interface IRPM {

		/**
		 * The returned id is the one doCancelByRequestId accepts; pageSize is copied into the list
		 * request sent to the TV.
		 */
		int doGetAppList(int pageSize, RequestCallback.GetlistCallback getlistCallback);

		void doCancelGetList();

		int doGetAppInfo(String packageName,
				RequestCallback.GetAppInfoCallback getAppInfoCallback);

		int doInstallByPackageName(String packageName, int version, RequestCallback.InstallCallback installCallback);

		int doInstallByUrl(String packageName, String downloadUrl, String displayName,
				String iconUrl, String filesize,
                           RequestCallback.InstallCallback installCallback);

		int doUpdate(String packageName, RequestCallback.UpdateCallback updateCallback);

        /**
         * The cancel and continue calls take no callback, so nothing is registered to receive a
         * reply for them.
         */
        void doCancelDownload(String packageName);

        int doDeletePackage(String packageName, RequestCallback.DeleteCallback semiUninstallCallback);

		int doOpenByUri(String uri, RequestCallback.OpenAppCallback openAppCallback);

		int doOpenByPackageName(String packageName, RequestCallback.OpenAppCallback openAppCallback);

        int doContinueDownload();

        void doCancelByCallback(RequestCallback cb);

        void doCancelByRequestId(int requestId);

		void registerPackageActionListener(
				PackageActionListener l);

		void unRegisterPackageActionListener(
				PackageActionListener l);

		void registerAppStatusChangedListener(
				AppStatusChangedListener l);

		void unRegisterAppStatusChangedListener(
				AppStatusChangedListener l);
	}

    public interface IRpmAvailListener {
        void onRpmAvailable();
        void onRpmUnavailable();

        int getRpmAvailableTimeout();
        void onRpmAvailableTimeout();
    }

    public interface IRpmObserver {
        void registerAvailListener(IRpmAvailListener l);
        void unregisterAvailListenerIf(IRpmAvailListener l);
        boolean isAvailable();

        SystemInfo getSystemInfo();
    }
}
