/*
 * Routes live-room calls through three separate static slots: a room manager, an activity
 * lifecycle observer and an interactive dialog manager, each registered from elsewhere. Callers
 * use the static methods whether or not a slot is filled. An empty slot turns a call into a no-op,
 * and methods that return a value give false or null. Nothing is cached, so calls made before
 * registration are lost and are not replayed later.
 */
package com.yunos.tv.manager;

import android.content.Intent;

public class LiveRoomManagerProxy {
	private static final String TAG = "LiveRoomManagerProxy";

	private static LiveRoomManagerInterface mLiveRoomManager;
	private static LiveRoomActivityObserver mLiveRoomActivityObserver;
	private static LiveRoomWeexInavInterface mLiveRoomWeexInavManager;

	public static interface LiveRoomManagerInterface {
		public boolean enterScaleDownMode(int page);

		public void exitScaleDownMode();

		public Object getLiveRoomState();

		public void hideActivityFocus();

		public void showActivityFocus();

		public void setDowngradeToH5(boolean h5);

		public void disableKeyActionUp();
	}

	public static interface LiveRoomActivityObserver {
		public void onCreate();

		public void onResume();

		public void onPause();

		public void onStop();

		public void onDestroy();
	}

	public static interface LiveRoomWeexInavInterface {
		public void initWeexInavDialog(Intent intent);

		public boolean showWeexInavDialog(Object data);

		public void onFullScreenChanged(boolean isFull);

		public void onLiveRoomChanged(Object data);

		public void onLiveAuthResult(Object result);
	}

	/**
	 * Null is ignored, so registering never empties the slot. A new manager replaces the previous
	 * one.
	 */
	public static void registerLiveRoomManager(LiveRoomManagerInterface manager) {
		if (manager == null) {
			return;
		}
		mLiveRoomManager = manager;
	}

	/**
	 * Clears only when the same instance is passed, so a late unregister from an old manager
	 * leaves a newer one in place. Passing null only matches a slot that is already empty.
	 */
	public static void unRegisterLiveRoomManager(LiveRoomManagerInterface manager) {
		if (mLiveRoomManager == manager) {
			mLiveRoomManager = null;
		}
	}

	/**
	 * Same rule as the manager slot: null is ignored and the last observer registered wins.
	 */
	public static void registerLiveRoomActivityObserver(LiveRoomActivityObserver observer) {
		if (observer == null) {
			return;
		}
		mLiveRoomActivityObserver = observer;
	}

	/**
	 * Unregisters by identity, like the manager slot.
	 */
	public static void unRegisterLiveRoomActivityObserver(LiveRoomActivityObserver observer) {
		if (mLiveRoomActivityObserver == observer) {
			mLiveRoomActivityObserver = null;
		}
	}

	/**
	 * Same register rule for the dialog slot: null is ignored and the latest manager wins.
	 */
	public static void registerLiveRoomWeexInavManager(LiveRoomWeexInavInterface manager) {
		if (manager == null) {
			return;
		}
		mLiveRoomWeexInavManager = manager;
	}

	/**
	 * Unregisters by identity, like the other two slots.
	 */
	public static void unRegisterLiveRoomWeexInavManager(LiveRoomWeexInavInterface manager) {
		if (mLiveRoomWeexInavManager == manager) {
			mLiveRoomWeexInavManager = null;
		}
	}

	/**
	 * May return null; callers must check before use.
	 */
	public static LiveRoomManagerInterface getLiveRoomManager() {
		return mLiveRoomManager;
	}

	/**
	 * Null when no manager is registered; otherwise whatever the manager returns.
	 */
	public static Object getLiveRoomState() {
		return mLiveRoomManager != null ? mLiveRoomManager.getLiveRoomState() : null;
	}

	/**
	 * False when no manager is registered, so callers see that scale-down mode was not entered.
	 */
	public static boolean enterScaleDownMode(int page) {
		return mLiveRoomManager != null ? mLiveRoomManager.enterScaleDownMode(page) : false;
	}

	public static void exitScaleDownMode() {
		if (mLiveRoomManager != null) {
			mLiveRoomManager.exitScaleDownMode();
		}
	}

	public static void hideActivityFocus() {
		if (mLiveRoomManager != null) {
			mLiveRoomManager.hideActivityFocus();
		}
	}

	public static void setDowngradeToH5(boolean h5) {
		if (mLiveRoomManager != null) {
			mLiveRoomManager.setDowngradeToH5(h5);
		}
	}

	public static void showActivityFocus() {
		if (mLiveRoomManager != null) {
			mLiveRoomManager.showActivityFocus();
		}
	}

	public static void disableKeyActionUp() {
		if (mLiveRoomManager != null) {
			mLiveRoomManager.disableKeyActionUp();
		}
	}

	/**
	 * The five lifecycle methods forward one to one to the observer and do nothing when none is
	 * registered.
	 */
	public static void onLiveRoomActivityCreate() {
		if (mLiveRoomActivityObserver != null) {
			mLiveRoomActivityObserver.onCreate();
		}
	}

	public static void onLiveRoomActivityResume() {
		if (mLiveRoomActivityObserver != null) {
			mLiveRoomActivityObserver.onResume();
		}
	}

	public static void onLiveRoomActivityPause() {
		if (mLiveRoomActivityObserver != null) {
			mLiveRoomActivityObserver.onPause();
		}
	}

	public static void onLiveRoomActivityStop() {
		if (mLiveRoomActivityObserver != null) {
			mLiveRoomActivityObserver.onStop();
		}
	}

	public static void onLiveRoomActivityDestroy() {
		if (mLiveRoomActivityObserver != null) {
			mLiveRoomActivityObserver.onDestroy();
		}
	}

	/**
	 * Dialog calls go only to the third slot. Registering a room manager does not enable them.
	 */
	public static void initWeexInavDialog(Intent intent) {
		if (mLiveRoomWeexInavManager != null) {
			mLiveRoomWeexInavManager.initWeexInavDialog(intent);
		}
	}

	/**
	 * False when no dialog manager is registered.
	 */
	public static boolean showWeexInavDialog(Object data) {
		return mLiveRoomWeexInavManager != null ? mLiveRoomWeexInavManager.showWeexInavDialog(data) : false;
	}

	/**
	 * Only the dialog slot receives full-screen changes here; the room manager and observer are
	 * not told.
	 */
	public static void onFullScreenChanged(boolean isFull) {
		if (mLiveRoomWeexInavManager != null) {
			mLiveRoomWeexInavManager.onFullScreenChanged(isFull);
		}
	}

	public static void onLiveRoomChanged(Object data) {
		if (mLiveRoomWeexInavManager != null) {
			mLiveRoomWeexInavManager.onLiveRoomChanged(data);
		}
	}

	public static void onLiveAuthResult(Object data){
		if (mLiveRoomWeexInavManager != null) {
			mLiveRoomWeexInavManager.onLiveAuthResult(data);
		}
	}

}
