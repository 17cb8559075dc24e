/*
 * Shows an album's photos full screen in a swipeable pager and, when a TV link is up, mirrors each
 * selected photo to the TV. onViewCreated reads the position and album id from the arguments,
 * resolves the album's items and the projection player, then builds the pager. Page selection
 * updates the title and, in TV mode, publishes the photo through the local content tree and hands
 * its URL to the player. The player's results come back through mProjectionPlayerCallBack. The IDC
 * link, network and SD card listeners change that state, and onDestroy unregisters them, stops the
 * slideshow and stops TV playback.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.control.BitmapCache;
import com.yunos.tvhelper.ui.localprojection.fragment.ImageDetailFragment;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TransportState;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoHelper;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoItem;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;

import java.util.ArrayList;

public class ImagePreviewFragment extends PageFragment {

	private String tag() {
		return LogEx.tag(this);
	}

	private final String TAG = LogEx.tag(this);
	private Context mContext;
	private String mAblumId;
	private ArrayList<PhotoItem> mPhotoItems;
	/**
	 * Stays -1 until onViewCreated reads the "pos" argument; afterwards it follows the selected
	 * page.
	 */
	private int mCurrentImageIndexPos = -1;

	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	/**
	 * Delay in milliseconds between slideshow steps, used both when the slideshow starts and when
	 * it reschedules itself.
	 */
	private int SLIDE_TIME = 6000;

	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
	static final int MODE_NORMAL = 1;
	private BitmapCache mCache;

	/**
	 * Slideshow cursor: -1 in normal mode, otherwise the index the next tick advances from.
	 */
	private int mSlideShowImageCurrent = 0;
	private Handler mHandler = new Handler();

	private ListenSDCardState mListenSDCardState;

	/**
	 * The "pos" and "albumId" keys must match the keys onViewCreated reads back.
	 */
	public static ImagePreviewFragment create(int pos, String ablumId) {
		ImagePreviewFragment f = new ImagePreviewFragment();
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		b.putString("albumId", ablumId);
		f.setArguments(b);
		return f;
	}

	@Override
	protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
		super.onCreatePageContentView(inflater, parent);

		inflater.inflate(R.layout.activity_image_preview, parent);
	}

	@Override
	protected UtPublic.UtPage getUtPage() {
		return UtPublic.UtPage.LPROJ_PHOTO;
	}

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle saveInstState) {
		super.onViewCreated(rootView, saveInstState);

		mContext = this.getContext();

		titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
				.setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

		IdcApiBu.api().idcComm().registerCommListener(this.mIdcCommListener);

		// The arguments are read and mPhotoItems is resolved before InitViewPagerControl, because
		// the adapter's count and the first projection depend on them.
		mCurrentImageIndexPos = getArguments().getInt("pos");
		mAblumId = getArguments().getString("albumId");

		// An unknown album or a missing album map falls back to an empty list, so the adapter
		// reports 0 pages instead of dereferencing null.
		if ((PhotoHelper.getInst().getAlbumMapList() != null)
			&& (PhotoHelper.getInst().getAlbumMapList().get(mAblumId) != null)) {
			mPhotoItems = PhotoHelper.getInst().getAlbumMapList().get(mAblumId).mItemList;
		} else {
			mPhotoItems = (new ArrayList<PhotoItem>());
		}

		mListenSDCardState = ListenSDCardState.getListenSDCardState(getActivity());
		mListenSDCardState.setListenSDCardStateListener(this.mSDCardStateListener);

		// The player must be fetched before InitViewPagerControl, which checks isProjectionMode to
		// decide whether to send the first photo.
		this.mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();

		InitViewPagerControl();

		// bIsOnline is true only while registration runs, so a non-WIFI notification delivered
		// during that call is ignored; later non-WIFI notifications stop TV playback.
		this.bIsOnline = true;
		ConnectivityMgr.getInst().registerConnectivityListener(this.mConnectListener);
		this.bIsOnline = false;
	}

	/**
	 * Projection needs both an established IDC link (set by mIdcCommListener) and a player
	 * instance.
	 */
	public boolean isProjectionMode() {
		return this.bIdcConnect && (null != this.mTvPlayer);
	}

	public ViewPager getViewPage() {
		return mPager;
	}

	public BitmapCache getBitmapCache() {
		return mCache;
	}

	private void InitViewPagerControl() {
		mCache = new BitmapCache(3);

		// Uses this fragment's child fragment manager and looks the pager up in the activity's
		// views, so the layout must already be attached.
		mAdapter = new ImagePagerAdapter(getChildFragmentManager());

		mPager = (ViewPager) getActivity().findViewById(R.id.viewpager_detail);
		mPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		final int pageMargin = (int) getResources().getDimension(R.dimen.image_detail_pager_margin);
		mPager.setPageMargin(pageMargin);
		// Keeps one page on each side of the current page alive in the adapter.
		mPager.setOffscreenPageLimit(1);

		mPager.addOnPageChangeListener(this.mOnPageChangeListener);

		if (isProjectionMode()) {
			PlayImageToRemoteDevice(mCurrentImageIndexPos);
		}

		// The title is set explicitly afterwards because ViewPager fires onPageSelected only when
		// the item actually changes; for example, starting at position 0 fires nothing.
		mPager.setCurrentItem(mCurrentImageIndexPos);
		showPicNameAndTime(mCurrentImageIndexPos);
	}

	/**
	 * Sets only the title bar text and ignores out-of-range positions; a null or empty name shows
	 * as "unknown".
	 */
	void showPicNameAndTime(int pos) {
		if ((null == this.mPhotoItems) || (pos >= this.mPhotoItems.size())) {
			return;
		}

		String name = this.mPhotoItems.get(pos).mName;
		if ((null == name) || (0 == name.length())) {
			name = "unknown";
		}

		this.titlebar().center(TitleElem_title.class).setTitle(name);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IdcApiBu.api().idcComm().unregisterCommListenerIf(this.mIdcCommListener);

		mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);

		ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnectListener);

		mCache.clear();
		mCache = null;

		// Switching to normal mode cancels any pending slideshow tick, which would otherwise touch
		// the pager after destruction.
		setMode(MODE_NORMAL);
		stopTVPlaying();

		// Exceptions thrown by the late notifyDataSetChanged are caught and only logged, so
		// destruction continues.
		if (mAdapter != null) {
			try {
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				LogEx.i(tag(), "ImagePreviewActivity destroy and adapter data set change exception.");
			}
		}
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reads the fragment's list on every call, so its size drives the page count directly.
			return ImagePreviewFragment.this.mPhotoItems.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new ImageDetailFragment built from the item's file path. A position
			// past the end gets an empty path.
			return ImageDetailFragment.newInstance(
				(position < ImagePreviewFragment.this.mPhotoItems.size()) ? ImagePreviewFragment.this.mPhotoItems.get(
					position).mPath : "", position);
		}
	}

	ConnectivityMgr.IConnectivityListener mConnectListener = new ConnectivityMgr.IConnectivityListener() {
		@Override
		public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
			// WIFI changes are ignored. Any other type, outside the registration window, stops TV
			// playback.
			if (ConnectivityMgr.ConnectivityType.WIFI == type) {
				return;
			} else if (bIsOnline) {
				return;
			} else {
				stopTVPlaying();
			}
		}
	};

	private void stopTVPlaying() {
		// Acts only when a player exists and is in TV mode. The callback is detached before stop()
		// is called.
		if ((this.mTvPlayer != null) && this.mTvPlayer.isTVMode()) {
			this.mTvPlayer.setCallBack(null);
			this.mTvPlayer.stop();
		}
	}

	private void tvStopPlaying() {
		if ((this.mTvPlayer != null) && mTvPlayer.isTVMode()) {
			this.mTvPlayer.setCallBack(null);
			this.mTvPlayer.stop();
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mCurrentImageIndexPos = position;
			// While the IDC link is up, selecting a page forces TV mode on. TV mode that is
			// already on also projects the page even after the link drops.
			if (bIdcConnect && (mTvPlayer != null)) {
				mTvPlayer.setTVMode(true);
			}
			if ((mTvPlayer != null) && mTvPlayer.isTVMode()) {
				PlayImageToRemoteDevice(position);
			}

			showPicNameAndTime(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	boolean bIdcConnect = false;
	private IdcPublic.IIdcCommListener mIdcCommListener = new IdcPublic.IIdcCommListener() {

		@Override
		public void onEstablished() {
			bIdcConnect = true;
		}

		@Override
		public void onDisconnected() {
			bIdcConnect = false;
		}
	};

	/**
	 * MODE_NORMAL cancels the pending tick and resets the cursor. Any other mode starts at the
	 * current page and schedules the first tick SLIDE_TIME ms later.
	 */
	void setMode(int mode) {
		if (mode == MODE_NORMAL) {
			mHandler.removeCallbacks(mSlideRunnable);
			mSlideShowImageCurrent = -1;
		} else {
			mSlideShowImageCurrent = mCurrentImageIndexPos;
			mHandler.postDelayed(mSlideRunnable, SLIDE_TIME);
		}
	}

	Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			// A single photo ends the slideshow instead of re-showing the same page forever.
			if (mAdapter.getCount() == 1) {
				setMode(MODE_NORMAL);
				return;
			}
			// Wraps around: with 5 photos and the cursor at 4, it becomes 5, which is at least 5,
			// so it resets to 0.
			mSlideShowImageCurrent++;
			if (mSlideShowImageCurrent >= mAdapter.getCount()) {
				mSlideShowImageCurrent = 0;
			}
			mPager.setCurrentItem(mSlideShowImageCurrent);

			mHandler.postDelayed(mSlideRunnable, SLIDE_TIME);
		}
	};

	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Returns false so the touch still reaches the view. Each touch restarts the hide
			// delay.
			if ((AUTO_HIDE == true)) {
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			return false;
		}
	};

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {

		@Override
		public void run() {
		}
	};

	private void delayedHide(int delayMillis) {
		// Removing the pending runnable first means repeated touches restart the 3000 ms delay
		// instead of stacking several callbacks.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	TVProjectionPlayer.TVProjectionPlayerCallBack mProjectionPlayerCallBack = new TVProjectionPlayer.TVProjectionPlayerCallBack() {
		@Override
		public void actionResult(int action, boolean result, String errorInfo, Object info) {
			String toastMsg = null;
			switch (action) {
				// Setting the URI fails silently when errorInfo is "401". A failure whose
				// errorInfo equals the pair_error string is shown as-is and keeps TV mode. Any
				// other failure shows the generic projection error and leaves TV mode. On success,
				// playback starts only if TV mode is still on.
				case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION:
					if (!result) {
						String count_over = String.valueOf(401);
						if (errorInfo == null || !count_over.equalsIgnoreCase(errorInfo)) {
							Log.e(TAG, "SET_MULTIMEDIAURI_ACTION failed :" + errorInfo);
							if ((errorInfo == null) || !errorInfo.equals(getString(R.string.pair_error))) {
								toastMsg = mContext.getString(R.string.tv_projection_error);
								mTvPlayer.setTVMode(false);
							} else {
								toastMsg = errorInfo;
							}
						}
					} else {
						Log.d(TAG, "SET_MULTIMEDIAURI_ACTION success ");
						if (mTvPlayer != null && mTvPlayer.isTVMode()) {
							mTvPlayer.play();
						}
					}
					break;

				// A failed play shows the generic error and turns TV mode off.
				case TVProjectionPlayer.PLAY_ACTION:
					if (!result) {
						Log.e(TAG, "PLAY_ACTION failed :" + errorInfo);
						toastMsg = mContext.getString(R.string.tv_projection_error);
						mTvPlayer.setTVMode(false);
					} else {
						Log.d(TAG, "PLAY_ACTION success ");
					}
					break;

				case TVProjectionPlayer.SYNCHRONIZATION_STATUS:
					if (!result) {
						Log.e(TAG, "image Syncroniztion status error : " + errorInfo);
					} else {
						// Only STOPPED changes state: it stops local TV playback. The other states
						// are just logged.
						TransportState transportState = (TransportState) info;
						switch (transportState) {
							case STOPPED:
								Log.d(TAG, "image Syncroniztion status : STOPPED  ");
								tvStopPlaying();
								break;
							case PLAYING:
								Log.d(TAG, "image Syncroniztion status : PLAYING ");
								break;
							case CUSTOM:
								Log.d(TAG, "image Syncroniztion status : CUSTOM ");
								break;
							case NO_MEDIA_PRESENT:
								Log.d(TAG, "image Syncroniztion status : NO_MEDIA_PRESENT ");
								break;
							case PAUSED_PLAYBACK:
								Log.d(TAG, "image Syncroniztion status : PAUSED_PLAYBACK ");
								break;
							case PAUSED_RECORDING:
								Log.d(TAG, "image Syncroniztion status : PAUSED_RECORDING ");
								break;
							case RECORDING:
								Log.d(TAG, "image Syncroniztion status : RECORDING ");
								break;
							case TRANSITIONING:
								Log.d(TAG, "image Syncroniztion status : TRANSITIONING ");
								break;
							default:
								break;
						}
					}
					break;

				default:
					break;
			}

			// One toast at most per callback, and only when a message was set.
			if (StrUtil.isValidStr(toastMsg)) {
				Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private TVProjectionPlayer mTvPlayer;
	private boolean bIsOnline;

	/**
	 * Callers guarantee mTvPlayer is non-null. For an item with id 42 the node id is
	 * "image-item-42", and the URL is the PhotoHelper server's host followed by that id, or empty
	 * when no PhotoHelper instance exists.
	 */
	void PlayImageToRemoteDevice(int currentPos) {
		if (currentPos >= mPhotoItems.size()) {
			return;
		}

		PhotoItem item = mPhotoItems.get(currentPos);
		if (item == null) {
			return;
		}

		String nodeId = "image-item-" + item.mId;
		String uri = "";
		if (PhotoHelper.haveInst()) {
			uri = "http://" + PhotoHelper.getInst().getServerHostAndIp() + "/" + nodeId;
		}

		MediaItem mediaItem = new MediaItem(item.mId, "3", item.mName, uri);
		ContentNode contentNode = new ContentNode(nodeId, mediaItem, item.mPath);
		// Registers the node under that id together with the item's local path before the TV is
		// given the URL.
		ContentTree.addNode(nodeId, contentNode);

		mTvPlayer.setCallBack(mProjectionPlayerCallBack);
		// On acceptance, TV mode is turned on and the result arrives later in
		// mProjectionPlayerCallBack. On rejection, TV mode and the callback are cleared and an
		// error toast is shown.
		if (mTvPlayer.setMultimediaURI(uri, mediaItem, TVProjectionPlayer.MEDIATYPEID_IMAGE)) {
			mTvPlayer.setTVMode(true);
		} else {
			mTvPlayer.setTVMode(false);
			mTvPlayer.setCallBack(null);

			Toast.makeText(getContext(), getString(R.string.tv_projection_error), Toast.LENGTH_SHORT).show();
		}

		// After projecting, the next photo is preloaded, unless the current one is the last.
		if (currentPos + 1 < mPhotoItems.size()) {
			preloadImage(currentPos + 1);
		}
	}

	void preloadImage(int currentPos) {
		if (currentPos >= mPhotoItems.size()) {
			return;
		}

		PhotoItem item = mPhotoItems.get(currentPos);
		String imagePath = item.mPath;
		// A failed preload is only logged; projection of the current image is unaffected.
		if (!mTvPlayer.preload(1, imagePath)) {
			LogEx.i(TAG, "preload image:" + imagePath + "failed!");
		}
	}

	ListenSDCardState.ListenSDCardStateListener mSDCardStateListener = new ListenSDCardState.ListenSDCardStateListener() {

		@Override
		public void onSdCardRemoved() {
			LogEx.i(tag(), "mSDCardStateListener onSdCardRemoved()");
			// Both removal and mounting close the host activity. The null check covers a fragment
			// that is no longer attached.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		@Override
		public void onSdCardMouted() {
			LogEx.i(tag(), "mSDCardStateListener onSdCardMouted()");
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	};
}
