/*
 * Keeps one process-wide set of media list adapters (image lists per bucket id, image folders,
 * music, video) and lazily built players, and keeps every adapter pointed at the current media
 * server host and port. createInstance must run once before getInstance, and releaseInstance calls
 * destroy so that a new instance can be created later. The constructor pushes the address into the
 * fixed adapters, and add2ImageAdapterMap does the same for each image adapter as it is added. The
 * device observer pushes the address again on STATUS_MEDIA_SERVER_CHANGE. The SD card listener
 * restarts adapter cursors on mount and flags, notifies and clears them on removal.
 */
package com.yunos.tvhelper.activitys;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr.DevMgrStatusObserver;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr.DeviceMgrStatus;
import com.yunos.projection.image.FolderListCursorAdapter;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState.ListenSDCardStateListener;
import com.yunos.tvhelper.mediacontrol.MusicPlayerCenter;
import com.yunos.tvhelper.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.mediacontrol.VideoPlayerCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/****************************
 * 多媒体的配置文件
 ***************************/
public class MutilMediaProfile{

	
	/**
	 * The single instance: null before createInstance and after releaseInstance, which is what
	 * haveInstance reports.
	 */
	private static MutilMediaProfile mInstance = null;
	/**
	 * Context from createInstance, used only to build the projection player; it is assigned after
	 * the constructor has run.
	 */
	private static Context mCtx = null;
	// 投射播放器
	private TVProjectionPlayer mTvProjectionPlayer;
	// 本地图片列表适配器
	private Map<Integer, AdapterImageList> mAdapterImageMap = new HashMap<Integer, AdapterImageList>();
	// 图片专辑列表适配器
	private FolderListCursorAdapter mImageFolderListCursorAdapter;
	// 本地音乐列表适配器
	private AdapterMusicList mAdapterMusic;
	// 本地视频列表适配器
	private AdapterVideoList mAdapterVideo;
	// 音乐播放处理
	private MusicPlayerCenter mMusicCenter;
	// 视频播放处理
	private VideoPlayerCenter mVideoCenter;

	/**
	 * Obtained with the constructor's context, and the source of the mount and removal callbacks
	 * below.
	 */
	private ListenSDCardState mListenSDCardState;

	// 添加外部设备状态监听者
	private DevMgrStatusObserver mStatusObserver = new DevMgrStatusObserver() {

		@Override
		public void notify(DeviceMgrStatus status, Object arg) {
			switch (status) {

			case STATUS_MEDIA_SERVER_CHANGE:
			    // The address is read again when the event arrives and pushed to every adapter, so
			    // all of them share one server address.
			    String address = DevMgr.getAdvancedDevMgrInterface().getMediaServerHostAndPort();
			    Iterator<Entry<Integer, AdapterImageList>> iterator = mAdapterImageMap.entrySet().iterator();
			    Entry<Integer, AdapterImageList> entry = null;
				while (iterator.hasNext()) {
					entry = iterator.next();
					entry.getValue().setNetAddress(address);
				}
				// Like the SD card listener, adapters already cleared by destroy() are skipped.
				if (mImageFolderListCursorAdapter != null) {
					mImageFolderListCursorAdapter.setNetAddress(address);
				}
				if (mAdapterMusic != null) {
					mAdapterMusic.setNetAddress(address);
				}
				if (mAdapterVideo != null) {
					mAdapterVideo.setNetAddress(address);
				}
				break;

			default:
				break;
			}
		}
	};

	public MutilMediaProfile(Context context) {
		Log.i("MutilMediaProfile", "profile create");
		
		// The SD card listener is set before the adapters exist, so its null checks cover a
		// callback that arrives during construction.
		mListenSDCardState = ListenSDCardState.getListenSDCardState(context);
		mListenSDCardState.setListenSDCardStateListener(mSdCardStateListener);
		mImageFolderListCursorAdapter = new FolderListCursorAdapter(context);
		mAdapterMusic = new AdapterMusicList(context);
        mAdapterVideo = new AdapterVideoList(context);
		// The observer is registered before the address is read, so a server change after this
		// point reaches the adapters through the observer.
		DevMgr.getAdvancedDevMgrInterface().registerObserver(mStatusObserver);
		String address = DevMgr.getAdvancedDevMgrInterface().getMediaServerHostAndPort();
		mImageFolderListCursorAdapter.setNetAddress(address);
        mAdapterMusic.setNetAddress(address);
        mAdapterVideo.setNetAddress(address);
	}

	public static void createInstance(Context context) {
		// Requires that no instance exists; releaseInstance must come between two calls.
		AssertEx.logic(null == mInstance);
		mInstance = new MutilMediaProfile(context);
		mCtx = context;
	}

	public static MutilMediaProfile getInstance() {
		// Requires a prior createInstance without a release since then.
		AssertEx.logic(null != mInstance);
		return mInstance;
	}

	public static void releaseInstance() {
		// Does nothing when there is no instance; otherwise destroys it and clears the field so
		// createInstance may run again.
		if (null != mInstance) {
			mInstance.destroy();
			mInstance = null;
		}
	}

	public static boolean haveInstance() {
		return null != mInstance;
	}

	public void add2ImageAdapterMap(int bucket_id, AdapterImageList adapterImageList) {
		// Gives a newly added adapter the current address, since it missed any earlier server
		// change.
		adapterImageList.setNetAddress(DevMgr.getAdvancedDevMgrInterface().getMediaServerHostAndPort());
		mAdapterImageMap.put(bucket_id, adapterImageList);
	}

	public void delImageAdapterList(int bucket_id) {
		// Removes the entry without destroying the adapter, which stays with the caller.
		mAdapterImageMap.remove(bucket_id);
	}

	public TVProjectionPlayer getTVProjectionPlayer() {
		// Built on first use with the createInstance context; after destroy the next call builds a
		// new player.
		if (mTvProjectionPlayer == null) {
			mTvProjectionPlayer = new TVProjectionPlayer(mCtx);
		}

		return mTvProjectionPlayer;
	}

	public MusicPlayerCenter getMusicPlayerCenter(Context ctx) {

		// ctx is used only on the first call; later calls ignore it and return the same center
		// until destroy.
		if (mMusicCenter == null) {
			mMusicCenter = new MusicPlayerCenter(ctx);
		}

		return mMusicCenter;
	}

	public VideoPlayerCenter getVideoPlayerCenter(Context ctx) {

		// Same lazy rule as the music center: the first caller's context is kept.
		if (mVideoCenter == null) {
			mVideoCenter = new VideoPlayerCenter(ctx);
		}

		return mVideoCenter;
	}

	public AdapterImageList getAdapterImage(int bucket_id) {
		// Returns null for a bucket id that was never added or was removed.
		return mAdapterImageMap.get(bucket_id);
	}
	
	public FolderListCursorAdapter getAdapterFolder(){
		return mImageFolderListCursorAdapter;
	}

	public AdapterMusicList getAdapterMusic() {
		return mAdapterMusic;
	}

	public AdapterVideoList getAdapterVideo() {
		return mAdapterVideo;
	}

	/**
	 * The server observer and SD card listener are removed first, then players are released, then
	 * adapters. Fields are nulled so that a SD card callback already under way skips them through
	 * their null checks.
	 */
	public void destroy() {
		Log.i("MutilMediaProfile", "profile destroy");
		DevMgr.getAdvancedDevMgrInterface().unRegisterObserver(mStatusObserver);
		mListenSDCardState.removeListenSDCardStateListener(mSdCardStateListener);
		if (mTvProjectionPlayer != null) {
			mTvProjectionPlayer.destroy();
			mTvProjectionPlayer = null;
		}

		if (mMusicCenter != null) {
			mMusicCenter.destroy();
			mMusicCenter = null;
		}

		if (mVideoCenter != null) {
			mVideoCenter.destroy();
			mVideoCenter = null;
		}

		if (mAdapterImageMap != null) {
			Iterator<Entry<Integer, AdapterImageList>> iterator = mAdapterImageMap.entrySet().iterator();
			Entry<Integer, AdapterImageList> entry = null;
			while (iterator.hasNext()) {
				entry = iterator.next();
				// Each registered image adapter is destroyed, like the single adapters below.
				entry.getValue().destroy();
			}
		}
		if (mImageFolderListCursorAdapter != null) {
			mImageFolderListCursorAdapter.destroy();
			mImageFolderListCursorAdapter = null;
		}
		if (mAdapterMusic != null) {
			mAdapterMusic.destroy();
			mAdapterMusic = null;
		}
		if (mAdapterVideo != null) {
			mAdapterVideo.destroy();
			mAdapterVideo = null;
		}
	}

	/**
	 * Called by ListenSDCardState while registered, that is between the constructor and destroy.
	 */
	private ListenSDCardStateListener mSdCardStateListener = new ListenSDCardStateListener()
	{

		@Override
		public void onSdCardMouted() {
		    if (mAdapterImageMap != null) {
		        // On mount every adapter starts a cursor reset so its list is queried again.
		        Iterator<Entry<Integer, AdapterImageList>> iterator = mAdapterImageMap.entrySet().iterator();
		        Entry<Integer, AdapterImageList> entry = null;
		        while (iterator.hasNext()) {
		            entry = iterator.next();
		            entry.getValue().startResetCursor();
		        }
		    }
            if(mImageFolderListCursorAdapter != null){
                mImageFolderListCursorAdapter.startResetCursor();
            }
            if(mAdapterMusic != null){
                mAdapterMusic.startResetCursor();
            }           
            if(mAdapterVideo != null){
                mAdapterVideo.startResetCursor();
            }
		}

		@Override
		public void onSdCardRemoved() {
		    if (mAdapterImageMap != null) {
		        // On removal each adapter is flagged with the SD card change, told its content
		        // changed, and then has its cursor cleared, in that order.
		        Iterator<Entry<Integer, AdapterImageList>> iterator = mAdapterImageMap.entrySet().iterator();
		        Entry<Integer, AdapterImageList> entry = null;
		        while (iterator.hasNext()) {
		            entry = iterator.next();
		            entry.getValue().setSDCardStateChange();
		            entry.getValue().onContentChanged();
		            entry.getValue().clearCursor();
		        }
		    }
			
			if (mImageFolderListCursorAdapter != null) {
			    mImageFolderListCursorAdapter.setSDCardStateChange();
			    mImageFolderListCursorAdapter.onContentChanged();
			    mImageFolderListCursorAdapter.clearCursor();
			}
			if (mAdapterMusic != null) {
			    mAdapterMusic.setSDCardStateChange();
			    mAdapterMusic.onContentChanged();
			    mAdapterMusic.clearCursor();
			}
			if (mAdapterVideo != null) {
			    mAdapterVideo.setSDCardStateChange();
			    mAdapterVideo.onContentChanged();
			    mAdapterVideo.clearCursor();
			}
		}

	};
	
	/**
	 * Sizes image thumbnails for three columns. The screen width minus the horizontal margin on
	 * both sides is divided by 3, so a 1080 px width with a 30 px margin gives (1080 - 60) / 3 =
	 * 340 px. The context must be an Activity because of the cast, and a null context returns
	 * null.
	 */
	public MultiMediaImageLoader getMultiMediaImageLoader(Context mContext){
	    if (mContext == null)
            return null;
        int nImageListHorizontalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.imagelist_horizontal_margin);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mWidth = displayMetrics.widthPixels;
        int nImageItemSize = (mWidth - 2 * nImageListHorizontalSpacing) / 3;
        return new MultiMediaImageLoader(mContext,nImageItemSize);
	}

}
