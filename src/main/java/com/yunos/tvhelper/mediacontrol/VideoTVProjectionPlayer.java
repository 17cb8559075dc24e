/*
 * Maps a media-controller interface onto a TV projection player. It sends a video item's URI and
 * DIDL metadata to the TV, then drives play, pause, seek and stop through that player, and changes
 * local state only when the asynchronous results arrive in actionResult. mCurrentState follows
 * results the TV has confirmed, while mTargetState records what the user asked for, so a start
 * requested during PREPARING is sent once SET_MULTIMEDIAURI succeeds. While playing, a
 * handler-posted runnable polls position info every second, and each successful reply schedules
 * the next poll. setMediaController must be called before start or any result arrives, since those
 * paths use mMediaController without a null check.
 */
package com.yunos.tvhelper.mediacontrol;

import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.VideoItem;

public class VideoTVProjectionPlayer implements TVMKMediaController.MKMediaPlayerControl,
        TVProjectionPlayer.TVProjectionPlayerCallBack {
    private static String TAG = "tvhelper";
    
    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    // internal states
    private int mCurrentState = STATE_IDLE;
    /**
     * The state the user requested. It is acted on only when SET_MULTIMEDIAURI succeeds, and only
     * if it is STATE_PLAYING.
     */
    private int mTargetState = STATE_IDLE;
    
    private TVMKMediaController mMediaController;
    /**
     * A seek requested before playback starts, in milliseconds. The first successful PLAY applies
     * it and then resets it to 0, so a request of 0 is never replayed.
     */
    private int mSeekWhenPrepared;// record the seek position when prepared

    /**
     * Both values are in milliseconds. They come either from setVideoDuration or from position
     * polls, and seekTo also overwrites the current position.
     */
    private long mTVDuration = 0;
    private long mTVCurrentPosition = 0;

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    public interface OnTVProjectionListener{
    	void projectionStatus(boolean success, String errMsg);
    }
    private OnTVProjectionListener mOnTVProjectionListener;
    
    private TVProjectionPlayer mTvplayer = null;
    Handler mHandler;
    Context mContext;
    /**
     * The handler runs both the one-second seek debounce and the one-second position polling, so
     * both kinds of callback execute on its thread.
     */
    VideoTVProjectionPlayer(Context ctx,Handler handler, TVProjectionPlayer tvplayer ){
        mHandler = handler;
        mTvplayer = tvplayer;
        mContext = ctx;
    }
    public void setVideoDuration(String duration){
    	// The UPnP time string is parsed to seconds and scaled to milliseconds, e.g. 0:01:30 gives
    	// 90, stored as 90000. The position resets to 0 for the new video.
    	mTVDuration = ModelUtil.fromTimeString(duration) *1000;
        mTVCurrentPosition = 0;
    }
    /**
     * Set the MediaController. Hides the previous one if a MediaController is already set up.
     * 
     * @param controller
     *            MediaController
     */
    public void setMediaController(TVMKMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    /**
     * Attach the MediaController
     */
    private void attachMediaController() {
        if (mMediaController != null) {
            // The controller calls back into this object for every play, pause, seek and query.
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(true);
        }
    }
    boolean mInTVSeeking = false;
    long mBeforeSeekMsc = 0;
    SeekToRunnable mSeekToRunnable = new SeekToRunnable();
    
	/**
	 * Builds one-item DIDL metadata and requests projection of the item's first resource. It
	 * returns false with state untouched if the metadata cannot be generated, and otherwise
	 * returns whether the request was accepted.
	 */
	public boolean setTVVideoURI(VideoItem videoItem){
		String tvURI = videoItem.getFirstResource().getValue();
    	DIDLContent didl = new DIDLContent();
		didl.addItem(videoItem);
		String metaData = null;
		try {
			metaData = new DIDLParser().generate(didl);
		} catch (Exception e) {
			Log.e(TAG,"video get DIDLContent failed:" +e.toString());
			e.printStackTrace();
			return false;
		}
		boolean bret = false;
		// TV mode is set before the request. On rejection it is reverted and the callback cleared,
		// so no result for this item is handled here.
		mTvplayer.setTVMode(true);
		if(mTvplayer.setMultimediaURI(tvURI, metaData, TVProjectionPlayer.MEDIATYPEID_VIDEO)){
			bret = true;
			// While PREPARING, isInPlaybackState is false, so start, pause and seekTo only record
			// their intent until the SET_MULTIMEDIAURI result arrives.
			mCurrentState = STATE_PREPARING;
	        mTvplayer.setCallBack(this);
		}
		else{
			mCurrentState = STATE_ERROR;
			mTvplayer.setTVMode(false);
			mTvplayer.setCallBack(null);
		}
        return bret;
    }
    

    public void setOnTVProjectionListener(OnTVProjectionListener l){
    	mOnTVProjectionListener = l;
    }
    /**
     * Register a callback to be invoked when playback
     * of the media has completed.
     * 
     * @param l
     *            The callback that will be run
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }
    
    /**
     * start to play video on the media controller
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            // Play is sent from any playback state other than PLAYING; while PREPARING,
            // mTargetState set below makes the SET_MULTIMEDIAURI success handler send it.
            if(mCurrentState != STATE_PLAYING)
            	mTvplayer.play();
        }
        // The button state is refreshed on every start, even when nothing was sent to the TV.
        mMediaController.checkPausePlayBtnStatus();
        mTargetState = STATE_PLAYING;
    }

    /**
     * pause playback, media controller call it
     */
    @Override
    public void pause() {
        // Outside a playback state only mTargetState changes, and a paused target is not replayed
        // when preparation succeeds.
        if (isInPlaybackState()) {
        	mTvplayer.pause();
        }
        mTargetState = STATE_PAUSED;
    }
    /**
     * stop playback on the TV
     */
    public void stop() {
        // Acts only after setTVVideoURI has put the player in TV mode. The callback is detached
        // before stop is sent.
        if (null != mTvplayer && mTvplayer.isTVMode()) {
        	mTvplayer.setCallBack(null);
        	mTvplayer.stop();
        }
    }
    
    /**
     * get video duration
     */
    @Override
    public int getDuration() {
    	// Milliseconds cast to int, so values above Integer.MAX_VALUE (about 24.8 days) wrap.
    	return (int) mTVDuration;
    }

    /**
     * get playing pos
     */
    @Override
    public int getCurrentPosition() {
    	return (int) mTVCurrentPosition;
    }
    /**
     * set seek pos
     */
    @Override
    public void seekTo(int msec) {
        // Example: playing at 60000, the user seeks to 30000 and then to 20000 within a second.
        // mBeforeSeekMsc stays 60000 because it is taken only on the first call, the displayed
        // position jumps to 20000 at once, and a single seek to 20000 is sent one second after the
        // last call.
        if (isInPlaybackState()) {
        	 if(!mInTVSeeking)
             	mBeforeSeekMsc = mTVCurrentPosition;
        	mInTVSeeking = true;
        	
        	mTVCurrentPosition = msec;
        	// delay the actual seek so that repeated seeks collapse into one
        	mHandler.removeCallbacks(mSeekToRunnable);
        	mSeekToRunnable.setMsce(msec);
        	mHandler.postDelayed(mSeekToRunnable, 1000);
        } else {
            // Outside a playback state the target is kept and applied after the first successful
            // PLAY.
            mSeekWhenPrepared = msec;
        }
    }
    /**
     * Holds only the latest target. The state is checked again when it runs, because the state can
     * change during the one-second delay.
     */
    class SeekToRunnable implements Runnable {
    	int mMsce =0;
    	public void setMsce(int msec){
    		mMsce = msec;
    	}
		@Override
		public void run() {
			if (isInPlaybackState()) 
				mTvplayer.seek(mMsce);
		}
    	
    }
    /**
     * if video is playing on the screen
     */
    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && (mCurrentState == STATE_PLAYING);
    }
    
    /**
     * unsupported now
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }
    
    /**
     * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED.
     */
    private boolean isInPlaybackState() {
        return (mTvplayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    /**
     * Called after a PLAY success and on a PLAYING sync. Removing before posting keeps a single
     * polling chain, however often this is called.
     */
    private void doInPlayingStatus() {
    	mCurrentState = STATE_PLAYING;
    	mMediaController.checkPausePlayBtnStatus();
    	mHandler.removeCallbacks(mGetPositionInfo);
        mHandler.postDelayed(mGetPositionInfo, 1000);
        mMediaController.updatePlayStatus();
        
    }
    
    /**
     * Stops the polling chain, so the position stays frozen while paused.
     */
    private void doInPauseStatus() {
    	mCurrentState = STATE_PAUSED;
        mHandler.removeCallbacks(mGetPositionInfo);
        mMediaController.checkPausePlayBtnStatus();
        
    }
    
    /**
     * Both stop paths route through mCompletionListener, which hides the controller and forwards
     * to the registered listener.
     */
    private void doInStopStatus() {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mHandler.removeCallbacks(mGetPositionInfo);
        mCompletionListener.onCompletion(null);
        
    }
    
    private void doInFinishStatus() {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mHandler.removeCallbacks(mGetPositionInfo);
        mCompletionListener.onCompletion(null);
        
    }
    
   
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };
    /**
     * Each reply arrives as GET_POSITIONINFO_ACTION, and that handler decides whether to post this
     * runnable again.
     */
    Runnable mGetPositionInfo = new Runnable() {
        @Override
        public void run() {
            mTvplayer.getPositionInfo();
        }
    };
    @Override
	public void actionResult(int ActionType, boolean bSuccess, String errMsg, Object data) {
		String strTipMsg = null;
		switch(ActionType){
			case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION:
				if(!bSuccess){
					Log.e(TAG,"SET_MULTIMEDIAURI_ACTION failed :" + errMsg);
					// An error text of exactly 401 is reported without clearing the projection
					// device. Any other failure clears the device first and then reports.
					String needAuthorized = String.valueOf(401);
					if(errMsg != null && needAuthorized.equalsIgnoreCase(errMsg)){
						if(null != mOnTVProjectionListener){
				    		mOnTVProjectionListener.projectionStatus(false , errMsg);
				    	}
						return;
					}
					DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
		        	if(null != mOnTVProjectionListener){
		        		mOnTVProjectionListener.projectionStatus(false, errMsg);
			    	}
				}
				else{
					Log.d(TAG,"SET_MULTIMEDIAURI_ACTION success");
			        mTVCurrentPosition = 0;
		            mCurrentState = STATE_PREPARED;
		            if (mMediaController != null) {
		                mMediaController.show();
		            }
		            // Sends the start that was deferred while PREPARING.
		            if (mTargetState == STATE_PLAYING) {
		            	mTvplayer.play();
		            }
				}
				break;
			case TVProjectionPlayer.PLAY_ACTION:
				if(!bSuccess){
					Log.e(TAG,"PLAY_ACTION failed :" + errMsg);
					// A PLAY failure while still PREPARED means the first play never started, so
					// it counts as a projection failure. Later failures only show a tip.
					if(mCurrentState == STATE_PREPARED){
						DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
			        	if(null != mOnTVProjectionListener){
			        		mOnTVProjectionListener.projectionStatus(false, errMsg);
				    	}
					}
					else{	
						strTipMsg = mContext.getString(R.string.tv_projection_play_error);
					}
				}
				else{
					Log.d(TAG,"PLAY_ACTION success ");
					// The success tip appears only for the first play after preparation.
					if(mCurrentState == STATE_PREPARED)
						strTipMsg = mContext.getString(R.string.tv_projection_success);
					doInPlayingStatus();
					// doInPlayingStatus has already set PLAYING, so this seekTo takes the
					// debounced path instead of storing the value again.
					if (mSeekWhenPrepared > 0) {
	                    seekTo(mSeekWhenPrepared);
	                    mSeekWhenPrepared = 0;
					}
				}
                if (mMediaController != null) {
                    mMediaController.show();
                }
				break;
			case TVProjectionPlayer.PAUSE_ACTION:
				if(!bSuccess){
					Log.e(TAG,"PAUSE_ACTION failed :" + errMsg);
					strTipMsg = mContext.getString(R.string.tv_projection_pause_error);
				}
				else {	
					Log.d(TAG,"PAUSE_ACTION success ");
					doInPauseStatus();
				}
				break;
			case TVProjectionPlayer.STOP_ACTION:
				if(!bSuccess){	
					strTipMsg = mContext.getString(R.string.tv_projection_stop_error);
					Log.e(TAG,"STOP_ACTION failed :" + errMsg);
				}
				break;
			case TVProjectionPlayer.SEEK_ACTION:
				if(!bSuccess){	
					Log.e(TAG,"SEEK_ACTION failed :" + errMsg);
					strTipMsg = mContext.getString(R.string.tv_projection_seek_error);
					// Clearing the flag lets later polls overwrite the optimistic position again.
					mInTVSeeking = false;
				}
				break;
			case TVProjectionPlayer.GET_POSITIONINFO_ACTION:
					if(bSuccess){
						PositionInfo positionInfo =null;
						if(data instanceof PositionInfo){
							positionInfo = (PositionInfo)data;
							
							try {
								if(null != mTvplayer){
									// A missing track URI, or one different from the URI this
									// object set, means the TV is no longer playing this item, so
									// it is treated as stopped. Exceptions here are logged and
									// ignored.
									if (positionInfo.getTrackURI() == null
											|| ! positionInfo.getTrackURI().equals(mTvplayer.getSetedMultimediaURI())) {
										doInStopStatus();
									}
								}
			                } catch (Exception e) {
			                    Log.w(TAG, "GET_POSITIONINFO_ACTION : " + e.toString());
			                }
			                
							// The TV reports seconds, so both values are scaled to milliseconds.
							long TVDuration = positionInfo.getTrackDurationSeconds()*1000;
							long TVCurrentPosition = positionInfo.getTrackElapsedSeconds() * 1000;
 							// Polled values are taken only while PLAYING. A non-positive duration
 							// keeps the value from setVideoDuration.
 							if(mCurrentState == STATE_PLAYING){
 								if(TVDuration > 0){ 	
				 					mTVDuration = TVDuration;
 								}
 								
								// Forward example: from 30000 to a 50000 target, a report of 51000
								// is accepted. Backward example: from 60000 to 20000, a report of
								// 21000 is accepted, while a stale 61000 is ignored and the target
								// stays shown.
								if(mInTVSeeking){
									// accept the TV position only once it has moved past the seek target
									if( mBeforeSeekMsc <= mTVCurrentPosition
						                	&& TVCurrentPosition > mTVCurrentPosition){

										mTVCurrentPosition = TVCurrentPosition;
										mInTVSeeking = false;
									}
									else if(mBeforeSeekMsc > mTVCurrentPosition
						                	 && mTVCurrentPosition < TVCurrentPosition
						                	 && TVCurrentPosition < mBeforeSeekMsc){
										
										mTVCurrentPosition = TVCurrentPosition;
										mInTVSeeking = false;
									}
								}
								else{

									mTVCurrentPosition = TVCurrentPosition;
								}
 							}
							// The end check runs in any state. Returning skips the reschedule, so
							// polling stops.
							if(TVCurrentPosition >= TVDuration && TVDuration > 0){
   								// playback reached the end
								mCompletionListener.onCompletion(null);
								return;
							}
						}
						// A failed poll or a non-playing state ends the chain until
						// doInPlayingStatus starts it again.
						if(mCurrentState == STATE_PLAYING)
							mHandler.postDelayed(mGetPositionInfo, 1000);
					}
					else{
						Log.e(TAG,"GET_POSITIONINFO_ACTION error : " +errMsg);
					}

				break;
			case TVProjectionPlayer.SYNCHRONIZATION_STATUS: // transport status synchronization
				if(bSuccess){
					// SYNCHRONIZATION_STATUS is expected to carry a TransportState.
					TransportState status = (TransportState)data;
					switch(status) 
					{
						case STOPPED:
								Log.d(TAG, "video Syncroniztion status : STOPPED , currentstate: " +mCurrentState);
								doInFinishStatus();
								break;
		                case PLAYING:
		                	Log.d(TAG, "video Syncroniztion status : PLAYING ");
		                	doInPlayingStatus();
		                    break;
		                case TRANSITIONING :
		                	Log.d(TAG, "video Syncroniztion status : TRANSITIONING ");
		                    break;
		                case PAUSED_PLAYBACK:
		                	Log.d(TAG, "video Syncroniztion status : PAUSED_PLAYBACK ");
		                	doInPauseStatus();
		                    break;
		                case PAUSED_RECORDING:
		                	Log.d(TAG, "video Syncroniztion status : PAUSED_RECORDING ");
		                    break;
		                case RECORDING:
		                	Log.d(TAG, "video Syncroniztion status : RECORDING ");
		                    break;
		                case NO_MEDIA_PRESENT:
		                	Log.d(TAG, "video Syncroniztion status : NO_MEDIA_PRESENT ");
		                    break;
		                case CUSTOM:
		                	Log.d(TAG, "video Syncroniztion status : CUSTOM ");
		                    break;
		                default:
		                	break;
					}
				}
				else{
					Log.e(TAG,"video Syncroniztion status error : " +errMsg);
				}
				break;
		}
		// Each result shows at most one tip.
		if(strTipMsg != null){
			profile.getInstance().showStatusInfo(strTipMsg, mContext);
		}
	}
}
