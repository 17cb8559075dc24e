/*
 * Handles the TV button for one media item. When the device manager lists no devices it shows a
 * connection error. Otherwise it opens a popup with each device under its list index, marks the
 * current projection device, and appends a local entry with a sentinel id. The popup subclass
 * reports the choice back: the local entry plays locally and clears the projection device, another
 * device plays cast to it, and re-choosing the current device does nothing more. Callbacks get the
 * media position given at construction.
 */
package com.yunos.tvhelper.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.devselector.PopupDevSelector;

public class TVBtnCommonProcess {
	Context mContext;
	int mMediaPosition;
	int mMediaType;
	TVBtnCallBack mTvCallback;

	/**
	 * The id is negative, so it cannot collide with device indices 0 to count-1.
	 */
	private final int MENUITEMID_LOCAL = -1000;

	TVBtnCommonProcess(Context context, int mediaPosition, int mediaType, TVBtnCallBack tvCallback) {
		mContext = context;
		mMediaPosition = mediaPosition;
		mMediaType = mediaType;
		mTvCallback = tvCallback;
	}

	/**
	 * Casts straight to the given device without a popup and always returns true.
	 */
	boolean justcheckDevice(DeviceItem device) {
		if (mTvCallback != null) {
			mTvCallback.playMedia(mMediaPosition, true, device);
		}
		return true;
	}

	boolean onTVBtn(Activity caller) {
		boolean bret = false;
		// The do/while(false) lets the empty-list case break out with false, so the method returns
		// true only when the popup was shown.
		do {
			if (DevMgr.getAdvancedDevMgrInterface().getCount() == 0) {
				profile.getInstance().showStatusInfo(mContext.getString(R.string.projection_connection_error), mContext);
				break;
			}

			final PopupDevSelector popup = new PopupDevSelectorForProjectoin(caller);
			popup.prepare();

			DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
			DeviceItem selectedDev = mgr.getProjectionDevice();
			for (int i = 0; i < mgr.getCount(); ++i) {
				DeviceItem item = mgr.getItem(i);
				// Uses reference equality, so an entry is marked only when it is the same object
				// the manager returns as the projection device.
				if (item == selectedDev) {
					popup.addDevName(item.toString(), i, true);
				} else {
					popup.addDevName(item.toString(), i, false);
				}
			}

			popup.addDevName(mContext.getString(R.string.menu_local), MENUITEMID_LOCAL, false);
			popup.show();
			bret = true;
		} while (false);
		return bret;
	}

	public static interface TVBtnCallBack {
		void playMedia(int tabPostion, boolean isCasting, DeviceItem device);

		boolean onMenuItemClick(boolean bClicked);
	}

	private class PopupDevSelectorForProjectoin extends PopupDevSelector {

		public PopupDevSelectorForProjectoin(Activity caller) {
			super(caller);
		}

		@Override
		protected View createContentView(ViewGroup root) {
			View v = super.createContentView(root);
			// Shows the select prompt and hides the scan control of the base popup layout.
			v.findViewById(com.yunos.tvhelper.R.id.tv_please_select_device).setVisibility(View.VISIBLE);
			v.findViewById(com.yunos.tvhelper.R.id.devselector_scan).setVisibility(View.GONE);
			return v;
		}

		@Override
		public void onDevSelected(int id) {
			dismiss();
			DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
			DeviceItem projectDev = null;
			projectDev = mgr.getProjectionDevice();
			// The first-choice flag is cleared on any selection, the local entry included.
			if (profile.getInstance().isFirstChoose()) {
				profile.getInstance().setFirstChoose(false);
			}
			if (mTvCallback != null) {
				// This runs before the device check, so it fires even when the current device is
				// chosen again.
				mTvCallback.onMenuItemClick(true);
			}
			// Because || short-circuits, getItem is never called with -1000. For example, choosing
			// index 2 while index 2 is the projection device returns without calling playMedia.
			if (MENUITEMID_LOCAL == id || mgr.getItem(id) != projectDev) {
				if (MENUITEMID_LOCAL == id) {
					if (mTvCallback != null) {
						// The callback runs before the projection device is cleared.
						mTvCallback.playMedia(mMediaPosition, false, null);
					}
					DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
				} else {
					if (mTvCallback != null) {
						// The projection device is not changed here, and only the chosen device is
						// passed to the callback.
						mTvCallback.playMedia(mMediaPosition, true, mgr.getItem(id));
					}
				}
			} else {
				return; // switch the same device, just return
			}

		}
	}
}
