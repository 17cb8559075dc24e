/*
 * Mirrors the device's apps in one static, sorted list of AppInfo, filled by getlist responses and
 * kept current by app-status events from the RPM API. createInst must run exactly once before
 * getInst, and both assert this. The constructor subscribes to status events, and closeObj
 * unsubscribes, cancels pending requests and clears the list and listeners. fetchMyAppsIf requests
 * the list only when idle. Each response merges its entries through addAppInfo, and status events
 * add, update or remove entries or ask for a new install's details. Any list change goes through
 * notifyAppChange, which sorts and then tells change listeners, while every handled status also
 * reaches status listeners.
 */
package com.yunos.tvhelper.ui.appstore.provide;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

public class MyAppsProvider {

	private String tag() {
		return LogEx.tag(this);
	}

	public final static int PER_PAGE_APP_COUNT = 24;
	/**
	 * Batch size that fetchMyAppsIf passes to doGetAppList.
	 */
	public final static int PER_PAGE_APP_COUNT_SMALL = 6;

	/**
	 * Moves from idle to working in fetchMyAppsIf and from working to complete when a response
	 * reports isFinished; nothing here returns it to idle.
	 */
	private enum FetchMyAppsStat {
		idle,
		working,
		complete;
	}

	private static MyAppsProvider mInst;

	public static void createInst() {
		// A second createInst without freeInstIf fails this assertion.
		AssertEx.logic(null == mInst);
		mInst = new MyAppsProvider();
	}

	public static void freeInstIf() {
		if (null != mInst) {
			MyAppsProvider inst = mInst;
			mInst = null;
			inst.closeObj();
		}
	}

	public static MyAppsProvider getInst() {
		AssertEx.logic(null != mInst);
		return mInst;
	}

	public static boolean haveInst() {
		return null != mInst;
	}
	/**
	 * Static and handed out directly by getMyApps, so callers see later additions, removals and
	 * re-sorting. closeObj empties it but keeps the same object.
	 */
	private static ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();
	private FetchMyAppsStat mFetchStat = FetchMyAppsStat.idle;
	/**
	 * Sets, so notification order is undefined and a second registration of the same listener
	 * fails the assertion in the register methods.
	 */
	private HashSet<IAppChangeListener> mAppChangeListeners = new HashSet<IAppChangeListener>();
	private HashSet<IAppStatusListener> mAppStatusListeners = new HashSet<IAppStatusListener>();

	private MyAppsProvider() {
		LogEx.i(this.tag(), "hit");
		RpmApiBu.api().rpm().registerAppStatusChangedListener(this.mAppStatusChangeListener);
	}

	private void closeObj() {
		LogEx.i(this.tag(), "hit");
		RpmApiBu.api().rpm().unRegisterAppStatusChangedListener(this.mAppStatusChangeListener);
		RpmApiBu.api().rpm().doCancelGetList();
		// Pending callbacks are cancelled so no response lands after the instance is released.
		RpmApiBu.api().rpm().doCancelByCallback(this.mGetAppListCb);
		RpmApiBu.api().rpm().doCancelByCallback(this.mGetAppInfoForNewInstalledApp);
		mApps.clear();
		this.mAppChangeListeners.clear();
		AssertEx.logic(this.mAppChangeListeners.isEmpty());
		this.mAppStatusListeners.clear();
		AssertEx.logic(this.mAppStatusListeners.isEmpty());
	}

	public void fetchMyAppsIf() {
		LogEx.i(this.tag(), "hit, fetch my apps stat: " + this.mFetchStat);
		if (FetchMyAppsStat.idle == this.mFetchStat) {
			this.mFetchStat = FetchMyAppsStat.working;

			RpmApiBu.api().rpm().doGetAppList(PER_PAGE_APP_COUNT_SMALL, this.mGetAppListCb);
		}
	}

	public static ArrayList<AppInfo> getMyApps() {
		AssertEx.logic(null != mApps);
		return mApps;
	}

	public static AppInfo getAppInfoByPackageName(final String packageName, boolean existedSure) {
		AssertEx.logic(StrUtil.isValidStr(packageName));
		ListCouple listCouple = getListCoupleByPackageName(packageName);
		if (null != listCouple) {
			return listCouple.appInfo;
		}
		if (existedSure) {
			AssertEx.logic(false);
		}
		return null;
	}

	private RpmPublic.RequestCallback.GetlistCallback mGetAppListCb = new RpmPublic.RequestCallback.GetlistCallback() {

		@Override
		public void onRequestDone(IdcPacket_GetListResponse packet) {
			LogEx.i(tag(), "hit");
			// Responses that arrive once the fetch has completed, or before one started, are
			// ignored.
			if (FetchMyAppsStat.working != mFetchStat) {
				LogEx.e(tag(), "abnormal, invalid fetch status, " + mFetchStat);
				return;
			}

			// An interrupted or empty response leaves the state at working, so later fetchMyAppsIf
			// calls send no new request.
			if (packet.isInterrupt) {
				LogEx.w(tag(), "interrupt packet");
				return;
			}

			if (null == packet.appList || packet.appList.isEmpty()) {
				LogEx.e(tag(), "null or empty app list");
				return;
			}

			for (AppInfo appInfo : packet.appList) {
				// Passing true sends a duplicate package through deepAssign with the stored entry
				// rather than copying only status and progress.
				addAppInfo(appInfo, true);
			}

			// One sort and notification per response, not one per app.
			notifyAppChange();

			LogEx.i(tag(), "is finished: " + packet.isFinished);
			if (packet.isFinished) {
				mFetchStat = FetchMyAppsStat.complete;
			}
		}

	};

	private RpmPublic.AppStatusChangedListener mAppStatusChangeListener = new RpmPublic.AppStatusChangedListener() {

		@Override
		public void onAppStatusChanged(IdcPacket_AppStatus packet) {
			LogEx.i(tag(), "status changed, package: " + packet.packageName
					+ ", status: " + packet.status);

			boolean _change = false;
			// _change triggers sorting and change listeners. Every recognised status, including
			// installed, is also forwarded to status listeners. An installed app does not set
			// _change here because its entry arrives later through mGetAppInfoForNewInstalledApp.
			boolean _internalStatusHandled = true;

			// statuses that add or update the app entry
			if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == packet.status
					|| IdcPacket_AppStatus.STATUS_DOWNLOAD_START == packet.status
					|| IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS == packet.status
					|| IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED == packet.status
					|| IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED == packet.status
					|| IdcPacket_AppStatus.STATUS_INSTALLING == packet.status
					|| IdcPacket_AppStatus.STATUS_WAIT_UPDATE == packet.status) {
				this.addOrUpdateApp(packet);
				_change = true;

			} else if (IdcPacket_AppStatus.STATUS_INSTALLED == packet.status) {
				this.processNewInstalledApp(packet.packageName);

			// statuses that drop the app entry
			} else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR == packet.status
					|| IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL == packet.status
					|| IdcPacket_AppStatus.STATUS_INSTALL_FAILED == packet.status
					|| IdcPacket_AppStatus.STATUS_UNINSTALLED == packet.status
					|| IdcPacket_AppStatus.STATUS_INVALIED == packet.status) {
				this.removeAppIf(packet);
				_change = true;

			} else {
				_internalStatusHandled = false;
				LogEx.w(tag(), "unknown status: " + packet.status
						+ ", package: " + packet.packageName);
			}

			if (_change) {
				notifyAppChange();
			}

			if (_internalStatusHandled) {
				notifyAppStatusChanged(packet);
			}
		}

		private void addOrUpdateApp(IdcPacket_AppStatus packet) {
			LogEx.i(tag(), "packet: " + packet.packageName + ", status: " + packet.status + ", progress: " + packet.progress);
			// The update is skipped unless the packet carries app info whose package (ignoring
			// case) and status both match the packet's own.
			if (null == packet.mAppInfo) {
				LogEx.w(tag(), "null app info, packet status: " + packet.status);
				return;
			}

			if (!packet.packageName.equalsIgnoreCase(packet.mAppInfo.packageName)) {
				LogEx.w(tag(), "package name not equal");
				return;
			}
			if (packet.status != packet.mAppInfo.status) {
				LogEx.w(tag(), "status not equal");
				return;
			}

			// false means an existing entry gets only the new status and progress, e.g. a download
			// going from progress 40 to 55, and keeps its other fields.
			addAppInfo(packet.mAppInfo, false);
		}

		private void processNewInstalledApp(final String packageName) {
			LogEx.i(tag(), "new installed app: " + packageName);

			if (!StrUtil.isValidStr(packageName)) {
				LogEx.e(tag(), "null package name");
				return;
			}

			// Asynchronous: the entry is added, and listeners told, when this request's callback
			// runs.
			RpmApiBu.api().rpm().doGetAppInfo(packageName, mGetAppInfoForNewInstalledApp);
		}

		private void removeAppIf(IdcPacket_AppStatus packet) {
			LogEx.i(tag(), "packet: " + packet.packageName + ", status: " + packet.status);

			ListCouple listCouple = getListCoupleByPackageName(packet.packageName);
			if (null == listCouple) {
				LogEx.w(tag(), "unexisted package, ignore");
				return;
			}

			// ListIterator.remove drops the element last returned by next(), which is the matched
			// entry because the lookup returns right after that call.
			listCouple.iter.remove();
			notifyAppChange();
		}

	};

	private RpmPublic.RequestCallback.GetAppInfoCallback mGetAppInfoForNewInstalledApp = new RpmPublic.RequestCallback.GetAppInfoCallback() {

		@Override
		public void onRequestDone(IdcPacket_GetAppInfoResponse packet) {
			if (null == packet) {
				LogEx.w(tag(), "null response");
				return;
			}

			if (!packet.appIsExist) {
				LogEx.w(tag(), "app not existed");
				return;
			}

			if (null == packet.appInfo) {
				LogEx.w(tag(), "null app info");
				return;
			}

			LogEx.i(tag(), "installed app: " + packet.packageName);

			// An app already tracked from download statuses is merged through deepAssign rather
			// than added twice.
			addAppInfo(packet.appInfo, true);
			notifyAppChange();
		}

	};

	public static interface IAppChangeListener {
		void onAppChanged();
	}

	public static interface IAppStatusListener {
		void onAppStatusChanged(IdcPacket_AppStatus status);
	}

	public void registerAppChangeListener(IAppChangeListener listener) {
		AssertEx.logic(null != listener);
		// HashSet.add returns false for a listener already present, which fails this assertion.
		AssertEx.logic(this.mAppChangeListeners.add(listener));
	}

	public void unregisterAppChangeListenerIf(IAppChangeListener listener) {
		AssertEx.logic(null != listener);
		this.mAppChangeListeners.remove(listener);
	}

	public void registerAppStatusListener(IAppStatusListener listener) {
		AssertEx.logic(this.mAppStatusListeners.add(listener));
	}

	public void unregisterAppStatusListenerIf(IAppStatusListener listener) {
		this.mAppStatusListeners.remove(listener);
	}

	private void addAppInfo(AppInfo appInfo, boolean assignWithExistIfExisting) {
		AssertEx.logic(null != appInfo);

		ListCouple listCouple = getListCoupleByPackageName(appInfo.packageName);

		if (null == listCouple) {
			// Appended unsorted. The list is ordered only by the next notifyAppChange.
			mApps.add(appInfo);

		} else {
			if (assignWithExistIfExisting) {
				LogEx.i(this.tag(), "duplicated added: " + appInfo.packageName
						+ ", replace existed, new status: " + appInfo.status);
				appInfo.deepAssign(listCouple.appInfo);

			} else {
				LogEx.i(this.tag(), "duplicated added: " + appInfo.packageName
						+ ", update status to " + appInfo.status + ", update progress to " + appInfo.progress);
				listCouple.appInfo.status = appInfo.status;
				listCouple.appInfo.progress = appInfo.progress;
			}
		}
	}

	private void notifyAppChange() {
		// Sorts by AppInfo's natural order. Listeners are copied to an array first so they can
		// register or unregister inside onAppChanged without a ConcurrentModificationException.
		Collections.sort(mApps);
		Object[] listeners = this.mAppChangeListeners.toArray();
		for (Object listener : listeners) {
			((IAppChangeListener) listener).onAppChanged();
		}
	}

	/**
	 * Pairs a matched entry with the iterator left just past it, so the caller can remove that
	 * entry without searching again. The iterator is valid only until mApps next changes
	 * structurally.
	 */
	private static class ListCouple {
		ListIterator<AppInfo> iter;
		AppInfo appInfo;
	}

	private static ListCouple getListCoupleByPackageName(final String packageName) {
		ListIterator<AppInfo> iter = mApps.listIterator();

		while (iter.hasNext()) {
			AppInfo appInfo = iter.next();
			// Matching ignores case, so "Com.A" finds an entry stored as "com.a".
			if (appInfo.packageName.equalsIgnoreCase(packageName)) {
				ListCouple listCouple = new ListCouple();
				listCouple.iter = iter;
				listCouple.appInfo = appInfo;
				return listCouple;
			}
		}

		return null;
	}

	private void notifyAppStatusChanged(IdcPacket_AppStatus packet) {
		Object[] listeners = this.mAppStatusListeners.toArray();
		for (Object listener : listeners) {
			((IAppStatusListener) listener).onAppStatusChanged(packet);
		}
	}

	/**
	 * Does the same removal as a status-driven removal, but is driven by a package name from the
	 * caller and ignores unknown packages.
	 */
	public void handleRemovePackage(String packageName) {
		LogEx.i(tag(), "packet: " + packageName);

		ListCouple listCouple = getListCoupleByPackageName(packageName);
		if (null == listCouple) {
			LogEx.w(tag(), "unexisted package, ignore");
			return;
		}

		listCouple.iter.remove();
		notifyAppChange();
	}

	public AppInfo getAppInfo(String packageName) {
		LogEx.i(tag(), "packet: " + packageName);
		Iterator<AppInfo> iterator = mApps.iterator();
		while (iterator.hasNext()) {
			AppInfo mAppInfo = iterator.next();
			// Unlike getAppInfoByPackageName, this lookup is case-sensitive and has no assertions.
			if (mAppInfo.packageName.equals(packageName)) {
				return mAppInfo;
			}
		}
		return null;
	}

}
