/*
 * Keeps a list of local apps as a JSON array under the shared-preference key "local_app_list".
 * getAppList re-reads and parses it on every call, and saveAppList rewrites it whole after each
 * add or delete. A single static instance comes from createInst, and freeInst drops it and clears
 * its listeners. addApp puts new packages first and skips ones already stored. deleteApp first
 * searches AppFileHelper's list, and an app found there with a file path is removed by deleting
 * that file rather than by editing the stored list. Listeners hear of each change that takes
 * effect.
 */
package com.yunos.tvhelper.ui.appstore.provide;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.appstore.util.AppFileHelper;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalAppMgr {

	/**
	 * Null until createInst and again after freeInst, so getInst can return null.
	 */
	private static LocalAppMgr mInst;

	public static void createInst() {
		if (null == mInst) {
			mInst = new LocalAppMgr();
		}
	}

	public static LocalAppMgr getInst() {

		return mInst;
	}

	public static boolean haveInst() {
		return null != mInst;
	}

	public static void freeInst() {
		if (null != mInst) {
			LocalAppMgr inst = mInst;
			// Cleared before closeObj runs so haveInst already reports false during teardown.
			mInst = null;
			inst.closeObj();
		}
	}

	private void closeObj() {
		this.mAppChangeListeners.clear();
	}

	private ArrayList<IAppChangeListener> mAppChangeListeners = new ArrayList<IAppChangeListener>();

	public void addApp(final LocalAppInfo localAppInfo) {
		List<LocalAppInfo> list = this.getAppList();
		// No stored list yet (key missing or empty string) starts an empty one.
		if (null == list) {
			list = new ArrayList<LocalAppInfo>();
		}
		boolean duplicated = false;
		for (LocalAppInfo info : list) {
			// Stored entries with an empty package name never count as duplicates, and matching is
			// case-sensitive.
			if (StrUtil.isValidStr(info.packageName)
					&& info.packageName.equals(localAppInfo.packageName)) {
				duplicated = true;
				break;
			}
		}
		if (!duplicated) {
			// Newest first: stored [B] plus A is saved as [A, B].
			list.add(0, localAppInfo);
			this.saveAppList(list);
			this.notifyAppAdd();
		}
	}

	public void deleteApp(final LocalAppInfo localAppInfo) {
		List<LocalAppInfo> mAppList = getAppList();
		List<LocalAppInfo> mList = AppFileHelper.getInst().getAppList();
		// Returns only when both the stored list and the file-backed list are empty.
		if ((null == mAppList || mAppList.size() == 0)
				&& (null == mList || mList.size() == 0)) {
			return;
		}
		LocalAppInfo info = null;
		if (null != mList && mList.size() > 0) {
			for (LocalAppInfo mInfo : mList) {
				if (StrUtil.isValidStr(mInfo.packageName)
						&& mInfo.packageName.equals(localAppInfo.packageName)) {
					info = mInfo;
					break;
				}
			}
		}
		// an app backed by a file on disk is removed by deleting that file
		if (null != info && StrUtil.isValidStr(info.appPath)) {
			File file = new File(info.appPath);
			if (file.isFile() && file.exists()) {
				file.delete();
				this.notifyAppDelete(info.packageName);
			}
			// Returns even when the file is missing, so the stored list is not searched for this
			// package.
			return;
		}
		info = null;
		if (null != mAppList && mAppList.size() > 0) {
			for (LocalAppInfo mInfo : mAppList) {
				if (StrUtil.isValidStr(mInfo.packageName)
						&& mInfo.packageName.equals(localAppInfo.packageName)) {
					info = mInfo;
					break;
				}
			}
		}
		if (null != info) {
			if (mAppList.contains(info)) {
				mAppList.remove(info);
				this.saveAppList(mAppList);
				this.notifyAppDelete(info.packageName);
			}
		}
	}

	public List<LocalAppInfo> getAppList() {
		String allAppInfoStr = SpMgr.getInst().versionSp()
				.getString("local_app_list", "");
		// A missing or empty value yields null rather than an empty list, so callers must check
		// for null.
		if (!StrUtil.isValidStr(allAppInfoStr)) {
			return null;
		}

		List<LocalAppInfo> list = JSON.parseArray(allAppInfoStr,
				LocalAppInfo.class);
		return list;
	}

	private void saveAppList(final List<LocalAppInfo> list) {
		if (null == list) {
			return;
		}
		final String value = JSON.toJSONString(list);
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		SpMgr.getInst().versionSp().edit()
				.putString("local_app_list", value).apply();
	}

	private void notifyAppDelete(final String packageName) {
		// Listeners run in registration order on the caller's thread.
		for (IAppChangeListener iAppChangeListener : this.mAppChangeListeners) {
			iAppChangeListener.onAppDelete(packageName);
		}
	}

	private void notifyAppAdd() {
		for (IAppChangeListener iAppChangeListener : this.mAppChangeListeners) {
			iAppChangeListener.onAppAdd();
		}
	}

	public void registerAppChangeListener(final IAppChangeListener listener) {
		// Adding a listener that is already registered is ignored.
		if (!this.mAppChangeListeners.contains(listener)) {
			this.mAppChangeListeners.add(listener);
		}
	}

	public void unregisterAppChangeListener(final IAppChangeListener listener) {
		if (this.mAppChangeListeners.contains(listener)) {
			this.mAppChangeListeners.remove(listener);
		}
	}

	public interface IAppChangeListener {
		void onAppDelete(String packageName);

		void onAppAdd();
	}
}
