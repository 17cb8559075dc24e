/*
 * Plays videos from the shared video list either in a local TVVideoView or projected to a TV
 * through a VideoTVProjectionPlayer. It keeps a resume position per file in the
 * "videoPlayPosition" preferences, keyed by file path. initVideoView must run before play, pause,
 * isPlaying or setTVPlayerCompletionListener, since it supplies the views and controller and
 * creates the projection player they use. play switches modes by swapping the visibility of the
 * video view and the projection view. Progress is saved on pause, stop and track change, and read
 * back as the seek position when local playback starts.
 */
package com.yunos.tvhelper.mediacontrol;

import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVVideoView;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activitys.AdapterVideoList;
import com.yunos.tvhelper.activitys.MutilMediaProfile;
import com.yunos.tvhelper.usertrack.UiUserTracker;

import org.teleal.cling.support.model.item.VideoItem;

public class VideoPlayerCenter {
	
	private static String TAG = "tvhelper";
	private boolean mPlayLocal = true;
	/**
	 * -1 means nothing has been played; destroy resets it to that.
	 */
	private int mCurPlayingItemPos = -1;	//当前正在播放的条目位置
	/**
	 * Also the key under which this file's resume position is stored in mSharedPref.
	 */
	private String mCurPlayingFilePath;
	private TVVideoView mVideoView;
	private TVProjectionPlayer mTvPlayer;
	private VideoTVProjectionPlayer mVideoProjectionPlayer;
	private Context mContext = null;
    private AdapterVideoList mAdapterVideoList;
    private TVMKMediaController mController;
    private View mProjectionView;
    
    private SharedPreferences mSharedPref;
	
	public VideoPlayerCenter(Context context){
		mContext = context;
		mAdapterVideoList = MutilMediaProfile.getInstance().getAdapterVideo();
        mSharedPref = mContext.getSharedPreferences("videoPlayPosition", Context.MODE_PRIVATE);        
	}
	
	public void destroy(){
		mCurPlayingItemPos = -1;
		mPlayLocal = true;
	}
	
	public void initVideoView(TVVideoView videoView,TVProjectionPlayer TVPlayer,View projectionView,TVMKMediaController controller){
		mVideoView = videoView;
		mTvPlayer = TVPlayer;
		mProjectionView = projectionView;
		mController = controller;
		// The projection player is created only on the first call; later calls update the views,
		// controller and mTvPlayer but keep this instance and rebind its listener.
		if( mVideoProjectionPlayer ==null){
			mVideoProjectionPlayer =  new VideoTVProjectionPlayer(mContext, new Handler(), mTvPlayer);	
		}
		mVideoProjectionPlayer.setOnTVProjectionListener(mOnTVProjectionListener);
	}
	
	public void setTVPlayerCompletionListener(MediaPlayer.OnCompletionListener completionListener){
		mVideoProjectionPlayer.setOnCompletionListener(completionListener);
	}
	
	public boolean isPlayingInTV() {
        // true means the tv playback is alive
        // false means the tv playback may or may not alive
		return !mPlayLocal;
	}
	
	public int getPlayingItemPos(){
		return mCurPlayingItemPos;
	}
	
	public boolean isPlaying(){
		// Asks whichever player matches the current mode.
		return mPlayLocal?mVideoView.isPlaying():mVideoProjectionPlayer.isPlaying();
	}
	
	public void saveCurrentPlaybackProgress() {
		saveCurrentPlaybackProgress(-1);
	}
	
	public void saveCurrentPlaybackProgress(int progress) {
		int curPlayTime = -1;
		// -1 means "read the position from the active player"; any other value is stored as given,
		// e.g. saveCurrentPlaybackProgress(42000) stores 42000 under the current path.
		if(-1 != progress){
			curPlayTime = progress;
		} else {
			if(mPlayLocal){
				curPlayTime = mVideoView.getCurrentPosition();
			} else {
				curPlayTime = mVideoProjectionPlayer.getCurrentPosition();
			}
			if(0 == curPlayTime){
				Log.d(TAG, "ttt");
			}
		}
		SharedPreferences.Editor editor= mSharedPref.edit();  
	    editor.putInt(mCurPlayingFilePath, curPlayTime);   
	    // commit writes synchronously, so the saved position is on disk before the caller goes on
	    // to pause or switch tracks.
	    editor.commit();
	}
	
	/*投影或本地暂停播放*/
	public void pause(){
	    // Progress is saved only if playback was running, then the player for the current mode is
	    // paused.
	    if(mPlayLocal) {
	    	if(null != mVideoView){
	    		if(mVideoView.isPlaying()){
	    			saveCurrentPlaybackProgress();
	    		}
	    		mVideoView.pause();
	    	}
	    } else {
	    	if(mVideoProjectionPlayer.isPlaying()){
    			saveCurrentPlaybackProgress();
    		}
	    	mVideoProjectionPlayer.pause();
	    }
	}
	
	public void stop() {
		// Local stop is just a pause; in TV mode progress is saved unconditionally before
		// stopping. Either way the mode returns to local.
		if(mPlayLocal){
	    	pause();
	    } else {
	    	saveCurrentPlaybackProgress();
	    	if(null != mVideoProjectionPlayer){
				mVideoProjectionPlayer.stop();
			}
	    }
	    mPlayLocal = true;
	}
	
	public int playNext(boolean bNextVideo) {
		int videoCount = mAdapterVideoList.getCount();
		int position = mCurPlayingItemPos;
		if (bNextVideo) {
			// At the list ends nothing is played. With 5 videos and item 4 playing, playNext(true)
			// returns 4; at item 0, playNext(false) returns 0.
			if(position != videoCount - 1){
				position ++;
			} else {
				return position;
			}
		} else {
			if(position != 0){
				position --;
			} else {
				return 0;
			}
		}
		// Saves the outgoing item's progress before play moves mCurPlayingFilePath to the new
		// file.
		saveCurrentPlaybackProgress();
		play(position);
		return position;
	}
	
	/* 播放第iFile个文件 */
	public void play(int iFile) {
		play(iFile, mPlayLocal);
	}
	                               
	public void play(int iFile, boolean bPlayLocal){
		// true means play local sdcard video files
        // false means project the video to the tv
		if(false == bPlayLocal) {
			UiUserTracker.onButtonClick("VideoProjectionCount");
		}
		
		// A repeat request for the same item in the same mode resumes instead of reloading. A
		// prepared local view seeks to the saved position only when paused; otherwise the file is
		// reloaded and seeked.
		if(mCurPlayingItemPos == iFile && mPlayLocal == bPlayLocal) {//重复点击
        	if(mPlayLocal) {
	          	mProjectionView.setVisibility(View.GONE);
	          	mVideoView.setVisibility(View.VISIBLE);
	          	int lastPosition = mSharedPref.getInt(mCurPlayingFilePath, 0);
	          	if(mVideoView.isInPlaybackState()){
	          		mVideoView.setMediaController(mController);
	          		if(!mVideoView.isPlaying()){
	          			mVideoView.seekTo(lastPosition);
	          		}
	          		mVideoView.start();
	          	} else {
	          		mTvPlayer.setTVMode(false);
		            mTvPlayer.setCallBack(null);
		            mVideoView.setMediaController(mController);
		            if (mCurPlayingFilePath != null && mCurPlayingFilePath.isEmpty() == false) {
		                mVideoView.setVideoPath(mCurPlayingFilePath);
		                mVideoView.seekTo(lastPosition);
		                mVideoView.start();
		            } else {
		            	// error message: can't find the file
		                profile.getInstance().showStatusInfo(R.string.play_error_notfindfile,mContext);
		            }
	          	}
	        } else {
	        	// The controller is kept visible during projection because the local video view is
	        	// hidden.
	        	mVideoView.getMediaController().setAlwaysShow(true);
	        	mVideoView.getMediaController().show();
	        	mVideoView.setVisibility(View.GONE);
	          	mProjectionView.setVisibility(View.VISIBLE);
            	if(mVideoProjectionPlayer != null) {
	        		mVideoProjectionPlayer.setMediaController(mController);
	        		mVideoProjectionPlayer.start();
	        	}
	        }
            
            return;
        }
		
        // State is switched before projection is attempted; if projection fails, mPlayLocal is set
        // back to true so the block below plays the same file locally. For example, play(2, false)
        // with a failing projection ends by playing item 2 on the phone from its saved position.
        mPlayLocal = bPlayLocal;
        mCurPlayingItemPos = iFile;
        mCurPlayingFilePath = getVideoFilePath(iFile);
		if(!mPlayLocal) { 
			mTvPlayer.setCallBack(mVideoProjectionPlayer);
            
            ContentNode node = mAdapterVideoList == null ? null : mAdapterVideoList
                    .getContentNodeItem(iFile);
            VideoItem videoItem = node == null ? null : (VideoItem) node.getItem();

            if (mVideoProjectionPlayer.setTVVideoURI(videoItem)) {
            	// Fallback duration when there is no node or reading the first resource's duration
            	// throws.
            	String cursorDuration = "00:00:00";
    			if(node != null){
	           		try {
	           			cursorDuration = node.getItem().getResources().get(0).getDuration();
	           		} catch(Exception e) {
	        			Log.e(TAG, "[VideoPlayerCenter] play  getDuration in exception:" + e.toString());
	        			e.printStackTrace();
	        		}
    			}
            	
                mVideoView.setVisibility(View.GONE);
                mProjectionView.setVisibility(View.VISIBLE);
                mVideoProjectionPlayer.setVideoDuration(cursorDuration);
                mVideoProjectionPlayer.setMediaController(mController);
                mVideoProjectionPlayer.start(); 
                mVideoView.getMediaController().setAlwaysShow(true);
            	mVideoView.getMediaController().show();
            } else {
            	mVideoView.getMediaController().setAlwaysShow(false);
                // error message: projection failed
                profile.getInstance().showStatusInfo(R.string.tv_projection_error, mContext);
                mPlayLocal = true;
            }
        }
		// Local playback turns TV mode off and clears the TV callback, so the TV player no longer
		// drives this center, then resumes from the saved position (0 if none).
		if(mPlayLocal) {
			mProjectionView.setVisibility(View.GONE);
          	mVideoView.setVisibility(View.VISIBLE);
			mTvPlayer.setTVMode(false);
            mTvPlayer.setCallBack(null);
            mVideoView.setMediaController(mController);
            if (mCurPlayingFilePath != null && mCurPlayingFilePath.isEmpty() == false) {
                mVideoView.setVideoPath(mCurPlayingFilePath);
                int lastPosition = mSharedPref.getInt(mCurPlayingFilePath, 0);
                mVideoView.seekTo(lastPosition);
                mVideoView.start();
            } else {
            	// error message: can't find the file
                profile.getInstance().showStatusInfo(R.string.play_error_notfindfile,mContext);
            }
		}
	}
	
	/**
	 * Returns null for a missing node or a failed lookup; play treats null or empty as file not
	 * found.
	 */
	private String getVideoFilePath(int iFile) {
        String strFilePath = null;
        try{
        	ContentNode node = mAdapterVideoList.getContentNodeItem(iFile);
        	if(null == node) {
    			strFilePath = null;
    		} else {
    			strFilePath = node.getFullPath();
    		}
        } catch (Exception e) {
            Log.e(TAG, "[VideoPreviewActivity] getVideoFilePath() in exception:"
                    + e.toString() + " pos:" + iFile);
            e.printStackTrace();
        }

        return strFilePath;
    }
	
	VideoTVProjectionPlayer.OnTVProjectionListener mOnTVProjectionListener = new VideoTVProjectionPlayer.OnTVProjectionListener() {
        @Override
        public void projectionStatus(boolean bStatus, String errorMsg) {
            // On failure, a pairing error shows its message and starts a new TV device scan; other
            // errors show the generic projection error. Both then switch the screen back to the
            // local video view, which is not started.
            if (!bStatus) {
                if (errorMsg != null
                        && errorMsg.equals(mContext.getString(R.string.pair_error))) {
                    profile.getInstance().showStatusInfo(R.string.pair_error, mContext);

                    if (mContext != null) {
                        DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
                    }

                } else {
                    profile.getInstance().showStatusInfo(R.string.tv_projection_error, mContext);
                }
                
                mPlayLocal = true;
                
                mProjectionView.setVisibility(View.GONE);
          	  	mVideoView.setVisibility(View.VISIBLE);
	  	        mVideoView.setMediaController(mController);
            }
        }
    };
}
