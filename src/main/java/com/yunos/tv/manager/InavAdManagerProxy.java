/*
 * Holds one pluggable ad manager behind static methods and forwards page, activity, player, login
 * and exit events to it when one is set. The proxy also remembers the latest resumed activity, the
 * registered video page and its update flag, the video manager and the counting flag.
 * setInavAdManager replays that state to a manager that arrives after those events. Contexts and
 * the video manager are held weakly. Each is cleared only when the matching context unregisters or
 * stops. Ad data from setInteractiveAdData is stored apart from the manager and announced to a
 * single listener.
 */
package com.yunos.tv.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.entity.AppExitAdInfo;

import java.lang.ref.WeakReference;

public class InavAdManagerProxy {
	private static final String TAG = "InavAdManagerProxy";

	private static InavAdManagerInterface mInteractiveManager;
	private static WeakReference<Context> mActivityContextRef;
	private static WeakReference<Context> mVideoPageContextRef;
	private static WeakReference<Object> mVideoManagerRef;
	/**
	 * Update flag from the last registerVideoPage call, replayed together with the page.
	 */
	private static boolean mUpdate;
	/**
	 * True while play counting is on. It is cleared by onPlayStateChanged(false) and also by
	 * leaving full screen.
	 */
	private static boolean mStartCounting;

	private static InavAdDataInterface mDataListener;
	/**
	 * Last ad data string, null until set. getInteractiveAdData returns it.
	 */
	private static String mAppAdData;

	public static String WX_DIALOG_REQUEST = "wx_dialog_request";
	public static String WX_DIALOG_DESTORY = "wx_dialog_destory";
	public static String WX_DIALOG_STOP = "wx_dialog_stop";

	public static interface InavAdManagerInterface {
		public void registerVideoPage(Context context, boolean update);

		public void unRegisterVideoPage(Context context);

		public void setVideoManager(Object videoManager);

		public void onActivityStateChanged(Context context, String state);

		public void onFullScreenChanged(boolean isFull);

		public void onPlayStateChanged(boolean isStartCounting);

		// 登陆操作
		public void setWaitingLogin(boolean waiting);

		public boolean isWaitingLogin();

		// 应用退出
		public boolean hasAppExitAd();

		public AppExitAdInfo getAppExitAdInfo();

		public boolean onAppExit(Context context, Bitmap bitmap);

		public void onThirdAppEnter(String params);

		public void sendTopStep(Context context, String data);

		public void sendWXDialogDataChange(String data);
	}

	/**
	 * Null is ignored, so a set manager is never cleared here. Replay order is activity resume,
	 * then video page, then video manager, then counting. Each step runs only if its weakly held
	 * value is still present, and counting is replayed only when true.
	 */
	public static void setInavAdManager(InavAdManagerInterface manager) {
		if (manager == null) {
			return;
		}
		mInteractiveManager = manager;
		if (mActivityContextRef != null && mActivityContextRef.get() != null) {
			mInteractiveManager.onActivityStateChanged(mActivityContextRef.get(), "resume");
		}
		if (mVideoPageContextRef != null && mVideoPageContextRef.get() != null) {
			mInteractiveManager.registerVideoPage(mVideoPageContextRef.get(), mUpdate);
		}
		if (mVideoManagerRef != null && mVideoManagerRef.get() != null) {
			mInteractiveManager.setVideoManager(mVideoManagerRef.get());
		}
		if (mStartCounting == true) {
			mInteractiveManager.onPlayStateChanged(mStartCounting);
		}
	}

	public static InavAdManagerInterface getInavAdManager() {
		return mInteractiveManager;
	}

	public static void registerVideoPage(Context context, boolean update) {
		if (mInteractiveManager != null) {
			mInteractiveManager.registerVideoPage(context, update);
		}
		// Stored even when no manager is set, so a manager set later still receives this page.
		mVideoPageContextRef = new WeakReference<>(context);
		mUpdate = update;
	}

	public static void unRegisterVideoPage(Context context) {
		if (mInteractiveManager != null) {
			mInteractiveManager.unRegisterVideoPage(context);
		}
		// Identity check: if a page unregisters after another page has registered, the newer
		// page's references stay intact. The video manager is cleared together with its page.
		if (mVideoPageContextRef != null && mVideoPageContextRef.get() == context) {
			mVideoPageContextRef.clear();
			if (mVideoManagerRef != null) {
				mVideoManagerRef.clear();
			}
		}
	}

	public static void setVideoManager(Object videoManager) {
		if (mInteractiveManager != null) {
			mInteractiveManager.setVideoManager(videoManager);
		}
		// Kept weakly so a manager set later receives it through setInavAdManager.
		mVideoManagerRef = new WeakReference<>(videoManager);
	}

	public static void onActivityStateChanged(Context context, String state) {
		if (mInteractiveManager != null) {
			mInteractiveManager.onActivityStateChanged(context, state);
		}
		// Only "resume" and "stop" change the remembered activity; other states are only
		// forwarded. A stop clears it only if it is the same context that last resumed.
		if ("resume".equals(state)) {
			mActivityContextRef = new WeakReference<>(context);
		} else if ("stop".equals(state)) {
			if (mActivityContextRef != null && mActivityContextRef.get() == context) {
				mActivityContextRef.clear();
			}
		}
	}

	public static void onFullScreenChanged(boolean isFull) {
		if (mInteractiveManager != null) {
			mInteractiveManager.onFullScreenChanged( isFull);
		}
		// Leaving full screen resets counting, so a manager set later is not told that counting is
		// on.
		if (isFull == false) {
			mStartCounting = false;
		}
	}

	public static void onPlayStateChanged(boolean isStartCounting) {
		if (mInteractiveManager != null) {
			mInteractiveManager.onPlayStateChanged(isStartCounting);
		}
		mStartCounting = isStartCounting;
	}

	/**
	 * This and the other query methods return false or null whenever no manager is set.
	 */
	public static boolean isWaitingLogin() {
		return mInteractiveManager != null ? mInteractiveManager.isWaitingLogin() : false;
	}

	/**
	 * Not remembered: a call made before a manager is set is lost.
	 */
	public static void setWaitingLogin(boolean waiting) {
		if (mInteractiveManager != null) {
			mInteractiveManager.setWaitingLogin(waiting);
		}
	}

	public static boolean hasAppExitAd() {
		return mInteractiveManager != null ? mInteractiveManager.hasAppExitAd() : false;
	}

	public static AppExitAdInfo getAppExitAdInfo() {
		return mInteractiveManager != null ? mInteractiveManager.getAppExitAdInfo() : null;
	}

	public static boolean onAppExit(Context context, Bitmap bitmap) {
		return mInteractiveManager != null ? mInteractiveManager.onAppExit(context, bitmap) : false;
	}

	/**
	 * Data is stored before the listener is told, so appAdDataReady can already read it with
	 * getInteractiveAdData.
	 */
	public static void setInteractiveAdData(String data) {
		mAppAdData = data;
		if (mDataListener != null) {
			mDataListener.appAdDataReady();
		}
	}

	public static void setThirdAppEnter(String params) {
		if (BusinessConfig.DEBUG) {
			Log.d(TAG, "setThirdAppEnter:"+params);
		}
		if (mInteractiveManager != null) {
			mInteractiveManager.onThirdAppEnter(params);
		}
	}

	public static void sendTopStep(Context context, String data) {
		if (BusinessConfig.DEBUG) {
			Log.d(TAG, "sendTopStep:"+data);
		}
		if (mInteractiveManager != null) {
			mInteractiveManager.sendTopStep(context,data);
		}
	}

	public static void sendWXDialogDataChange(String data) {
		if (BusinessConfig.DEBUG) {
			Log.d(TAG, "sendWXVideoDataChange:"+data);
		}
		if (mInteractiveManager != null) {
			mInteractiveManager.sendWXDialogDataChange(data);
		}
	}

	public static String getInteractiveAdData() {
		return mAppAdData;
	}

	/**
	 * Only one listener is kept. A new call replaces the old one, and null removes it.
	 */
	public static void setInavAdDataListener(InavAdDataInterface listener) {
		mDataListener = listener;
	}

	public static interface InavAdDataInterface {
		public void appAdDataReady();
	}

	public static interface InavAdPageInterface {
		public boolean isInavAdPageIdle();
	}
}
