package com.yunos.tvhelper.ui.appstore.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionDef;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.appstore.provide.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of apk files found on external storage through MediaStore, and tells registered
 * listeners when that list changes.
 */
public class AppFileHelper {

	// the current local app list
	private List<LocalAppInfo> mAppList;

	// when a file change happen, the new file list first save into this list,
	// when the ui thread have update it's new list, update the current list
	private List<LocalAppInfo> mRefreshAppList;

    private Context mCtx;
    /**
     * Single shared instance; createInst builds it only while this is still null.
     */
    public static AppFileHelper mInst;

    /**
     * Column indices in the projection order used by queryApkFiles; only PATH (1) is read there.
     */
    final private int _ID = 0;
    final private int PATH = 1;
    final private int SIZE = 2;
    final private int DATE = 3;

	public static void createInst(Context ctx) {
		if (mInst == null) {
			mInst = new AppFileHelper(ctx);
		}
	}

	public static boolean haveInst() {
		return mInst != null;
	}

	public static AppFileHelper getInst() {
		return mInst;
	}

	public static void freeInst() {
		if (mInst != null) {
			mInst.closeObj();
			mInst.mAppChangeListeners.clear();
			mInst = null;
		}
	}

	/**
	 * The first apk query waits until the permission listener sees read storage granted.
	 */
	public AppFileHelper(Context ctx) {
		mCtx = ctx;
		this.mAppList = new ArrayList<LocalAppInfo>();
		this.mRefreshAppList = new ArrayList<LocalAppInfo>();

		// observer sd card permission change
		PermissionObserver.getInst().registerListener(mPermissionChangeListener);
	}

	public void closeObj() {

		// remove pending file change messages
		mFileChangeHandler.removeMessages(MSG_FILE_CHANGED_TIMER);

		// unregister sd card permission change listener
		PermissionObserver.getInst().unregisterListenerIf(mPermissionChangeListener);
	}

	public List<LocalAppInfo> getAppList() {
		return mAppList;
	}

	// mark that the local app list was changed by the app store itself
	public void setLocalAppChange() {
		isLocalAppChage = true;
	}

	/**
	 * Queries on a new thread, so mAppList is replaced off the ui thread; listeners are still
	 * called through mFileChangeHandler.
	 */
	public void refreshApkFiles() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRefreshAppList = queryApkFiles();
				boolean hasChange = false;

				// if the file change was influen by local app
				if (isLocalAppChage) {
					isLocalAppChage = false;
					hasChange = true;
				}
				// if the file list size is different, means some apk was
				// delete/add to sdcard
				else if (mRefreshAppList.size() != mAppList.size()) {
					hasChange = true;
				}
				// if the file list size is same, but some file was change,
				// still need to update ui
				else {
					// Both lists come back sorted by title, so comparing by position finds any
					// changed package when the sizes match.
					int size = mRefreshAppList.size();
					for (int i = 0; i < size; i++) {
						LocalAppInfo currApp = mAppList.get(i);
						LocalAppInfo newApp = mRefreshAppList.get(i);

						if (currApp != null && newApp != null) {
							if (StrUtil.isValidStr(currApp.packageName)
								&& StrUtil.isValidStr(newApp.packageName)) {

								if (!currApp.packageName.equals(newApp.packageName)) {
									hasChange = true;
									break;
								}
							}
						}
					}
				}

				// local file change, update local app list and notify data
				// change
				if (hasChange) {
					// The list reference is swapped, not copied, so a list got earlier from
					// getAppList keeps its old contents.
					mAppList = mRefreshAppList;

					Message msg = new Message();
					msg.what = MSG_FILE_CHANGED_TIMER;
					mFileChangeHandler.sendMessage(msg);
				}
			}
		}).start();
	}

    /**
     * Never returns null; on any exception it returns the entries collected so far.
     */
    private ArrayList<LocalAppInfo> queryApkFiles() {
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[] { MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED };

        final ArrayList<LocalAppInfo> arrFile = new ArrayList<LocalAppInfo>();
        if (contentUri == null) {
            LogEx.e("AppFileHelper", "invalid ur");
            return arrFile;
        }

        Cursor cursor = null;
		// catch all errors of the media query
		try {
			cursor = mCtx.getContentResolver().query(contentUri, projection,
					MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'", null,
					MediaStore.Files.FileColumns.TITLE + " asc");
			if (cursor == null) {
				return arrFile;
			}
			if (cursor.moveToFirst()) {
				while (true) {
					// The PATH column holds the DATA file path.
					LocalAppInfo app = getPackageInfo(cursor.getString(PATH));
					// Archives that cannot be parsed have no package name and are left out.
					if (app != null && StrUtil.isValidStr(app.packageName)) {
						arrFile.add(app);
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}

			cursor.close();
		} catch (Exception e) {
			LogEx.i("AppFileHelper", "cursor exception");
		}
        return arrFile;
    }

    /**
     * Always returns an object; its fields stay unset when the file is not a readable package.
     */
    private LocalAppInfo getPackageInfo(String path) {
        final PackageManager packageManager = mCtx.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path,PackageManager.GET_ACTIVITIES);
        LocalAppInfo app = new LocalAppInfo();

        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            app.appName = packageManager.getApplicationLabel(appInfo).toString();
            app.packageName = appInfo.packageName;
            app.appPath = path;
            LogEx.i("AppFileHelper", " packageName: " + app.packageName + ", appName: " + app.appPath);
        }

        return app;
    }

	// update local app list ui timer message
	private static final int MSG_FILE_CHANGED_TIMER = 100;

	PermissionDef.IPermissionChangeListener mPermissionChangeListener = new PermissionDef.IPermissionChangeListener()
	{

		@Override
		public void onPermissionChanged()
		{
			// if have sdcard read permission, start to query apk list
			if (PermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				// Unregisters itself so the query starts once per grant, not on every later
				// permission change.
				PermissionObserver.getInst().unregisterListenerIf(this);
				new Thread(mQueryAppRunnable).start();
			}
		}
	};

	private Runnable mQueryAppRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The query result replaces mAppList; listeners are notified without a change
			// check.
			mRefreshAppList = queryApkFiles();
			mAppList = mRefreshAppList;
			Message msg = new Message();
			msg.what = MSG_FILE_CHANGED_TIMER;
			mFileChangeHandler.sendMessage(msg);
		}
	};

	// set when the app store itself changed the local app list
	public boolean isLocalAppChage = false;

	/**
	 * A Handler made without a Looper binds to the constructing thread, so AppFileHelper must be
	 * created on a Looper thread such as the main thread.
	 */
	private Handler mFileChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FILE_CHANGED_TIMER) {
				notifyLocalAppChange();
			}

			super.handleMessage(msg);
		}
	};

	// when local app list change, notify listeners to update ui
	public ArrayList<AppChangeListener> mAppChangeListeners = new ArrayList<AppChangeListener>();

	public interface AppChangeListener {
		public void onAppChange();
	}

	private void notifyLocalAppChange() {
		// A listener must not unregister inside onAppChange, or the iteration throws
		// ConcurrentModificationException.
		for (AppChangeListener listener : mAppChangeListeners) {
			listener.onAppChange();
		}
	}

	public void registerAppChangeListener(AppChangeListener l) {
		// A listener already present is not added twice.
		if (!mAppChangeListeners.contains(l)) {
			mAppChangeListeners.add(l);
		}
	}

	public void unregisterAppChangeListener(AppChangeListener l) {
		if (mAppChangeListeners.contains(l)) {
			mAppChangeListeners.remove(l);
		}
	}
}
