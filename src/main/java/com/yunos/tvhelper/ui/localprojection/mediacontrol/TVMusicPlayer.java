/*
 * Plays one music URI with a local MediaPlayer or, when an attached TVProjectionPlayer reports TV
 * mode, sends play, pause and seek to the TV and follows its state through actionResult callbacks.
 * mCurrentState holds what the player is doing now, and mTargetState holds what the caller last
 * asked for. onPrepared and the TV callbacks compare the two, so a start() made too early still
 * takes effect later. In TV mode, position and duration come from a poll that repeats about once
 * per second: mGetPositionInfo is posted on the controller's panel view, and its answer is handled
 * in actionResult. TV seeks are debounced through mHandler. Playback begins only after setMusicURI
 * or setMusicPath, and setTVProjectionPlayer must be called for TV results to arrive here.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.music.MusicDataMgr;

import java.io.IOException;
import java.lang.reflect.Method;

public class TVMusicPlayer implements TVMKMediaController.MKMediaPlayerControl,
                                      TVProjectionPlayer.TVProjectionPlayerCallBack {
	/**
	 * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable; every other state counts
	 * as playable.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	
    private String TAG = "robin";
	
    Context mContext;
    Handler mHandler;
    /**
     * mCurrentState follows real events: prepare, start, pause, completion, error and TV
     * callbacks. mTargetState records the caller's request and is applied once preparation or a TV
     * callback completes.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    private Uri               mUri;
    private MediaPlayer       mMediaPlayer = null;
    private TVProjectionPlayer tvplayer_ = null;
    private TVMKMediaController mMediaController;
    private OnCompletionListener mOnCompletionListener;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    /**
     * Applied in onPrepared; reset to 0 by setMusicURI and after a local seek.
     */
    private int           mSeekWhenPrepared;  // recording the seek position while preparing
    /**
     * The three capability flags are filled in onPrepared from the player's metadata and default
     * to true when it cannot be read.
     */
    private boolean      mCanPause;
    private boolean      mCanSeekBack;
    private boolean      mCanSeekForward;
    private int          mCurrentBufferPercentage;
    /**
     * mTVDuration and mTVCurrentPosition are in milliseconds, come from TV position polls, and are
     * reset to 0 on each openMusic.
     */
    private  long		  mTVDuration; 
    private  long         mTVCurrentPosition;
    private TVPlayerObserver mTVPlayerObserver;
    
    /**
     * Cached local duration; -1 means not yet known.
     */
    private int             mDuration;
    /**
     * Passed as the "what" argument to the client error listener once the built-in error handling
     * has run.
     */
    public final static int CANNOT_PLAY = -8888;
    /**
     * mInTVSeeking stays true from a TV seekTo until a poll shows that the TV reached the target.
     * mBeforeSeekMsc keeps the position from before the first seek of that run.
     */
    boolean mInTVSeeking = false;
    long mBeforeSeekMsc = 0;
    
    /**
     * new Handler() binds to the calling thread's Looper, so construct this object on a thread
     * that has one, usually the main thread.
     */
    public TVMusicPlayer(Context context) {
        mContext = context;
        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
        mHandler = new Handler();
    }
 		
    /**
     * Parses the path and opens it at once.
     */
    public void setMusicPath(String path) {
    	setMusicURI(Uri.parse(path));
    }

    /**
     * Clears any pending seek from the previous track, then releases the old player and starts
     * preparing the new one.
     */
    public void setMusicURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openMusic();
    }
    
    /**
     * Releases only the local player and clears both states; the TV is not told to stop.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState  = STATE_IDLE;
        }
    }    
    
    //open url
    private void openMusic() {
        // Without a URI there is nothing to open, and any existing player is left as it is.
        if (mUri == null ) {
            return;
        }
        
        {
            // Broadcasts the music-service "pause" command so that other players listening for it
            // stop before this one starts.
            Intent i =new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            mContext.sendBroadcast(i); 
        }
 
        // not suspending, call the release() method to
        // reset the player.
        release(false);

        try {
        	if(mMediaPlayer != null){
        		Log.w(TAG, "openMusic mMediaPlayer!=null");
        	}
        	// Clears the TV counters so getDuration and getCurrentPosition don't report the
        	// previous track before the first poll.
        	mTVDuration = 0;
        	mTVCurrentPosition = 0;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mDuration = -1;
            
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            // Installs whatever client info listener is set now, so setOnInfoListener must be
            // called before opening to affect this player.
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;         	

            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation finishes later in mPreparedListener. Until then the state stays
            // PREPARING, so start() only records the target and seekTo() only stores a pending
            // position.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            // The controller is shown but stays disabled, because the state is not yet playable.
            attachMediaController();
        } catch (IOException ex) {
            // The open failure goes through mErrorListener, so the client sees it as it would a
            // runtime playback error.
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState  = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState  = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }
    
    /**
     * Attaches at once if a player already exists; otherwise openMusic attaches it later.
     */
    public void setMediaController(TVMKMediaController controller) {
        mMediaController = controller;
        attachMediaController();
    }    
    /**
     * Attaches only when both the player and the controller exist, and enables the controls only
     * once the state is playable.
     */
    private void attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(isInPlaybackState());
            mMediaController.show();
        }
    }
    /**
     * Registers this object as the callback, so actionResult receives the TV's results.
     */
    public void setTVProjectionPlayer(TVProjectionPlayer tvplayer) {
        tvplayer_ = tvplayer;
        if(tvplayer_ != null )
        	tvplayer_.setCallBack(this);
    }
    
    public TVProjectionPlayer getTVProjectionPlayer() {
        return tvplayer_;
    }    
    /**
     * Reads capabilities through reflection: MediaPlayer.getMetadata(false, false), then
     * Metadata.has and getBoolean for keys 1, 2 and 3, mapped to pause, seek back and seek
     * forward. "ret" stays false if any reflective step throws or no Metadata object comes back,
     * and onPrepared then sets all three flags to true.
     */
    private Bundle getMediaCapabilities(MediaPlayer mp) {
        Bundle ret = new Bundle();
        ret.putBoolean("ret", false);
        try {
            boolean pause = true;
            boolean backward = true;
            boolean forward = true;

            Class<?> clazz_MediaPlayer = Class.forName("android.media.MediaPlayer");

            Class<?> clazz = Class.forName("android.media.Metadata");
            Method has_method  = clazz.getMethod("has",  new Class[]{int.class});
            Method get_method  = clazz.getMethod("getBoolean",  new Class[]{int.class});

            Method m = clazz_MediaPlayer.getMethod("getMetadata", new Class[]{boolean.class, boolean.class});
            Object metaData = m.invoke(mp, new Object[] { Boolean.valueOf(false), Boolean.valueOf(false) });
            // isInstance is false for null, so a missing metadata object leaves "ret" false.
            if (clazz.isInstance(metaData)) {
                Boolean bhas_pause    = (Boolean)has_method.invoke(metaData, new Object[] { Integer.valueOf(1)});
                Boolean bvalue_pause  = (Boolean)get_method.invoke(metaData, new Object[] { Integer.valueOf(1)});
                Boolean bhas_back     = (Boolean)has_method.invoke(metaData, new Object[] { Integer.valueOf(2)});
                Boolean bvalue_back   = (Boolean)get_method.invoke(metaData, new Object[] { Integer.valueOf(2)});
                Boolean bhas_forw     = (Boolean)has_method.invoke(metaData, new Object[] { Integer.valueOf(3)});
                Boolean bvalue_forw   = (Boolean)get_method.invoke(metaData, new Object[] { Integer.valueOf(3)});

                // A key the metadata doesn't have counts as allowed. For example, has(2) false
                // gives backward true whatever getBoolean returned.
                pause    = bhas_pause.booleanValue() ? bvalue_pause.booleanValue() : true;
                backward = bhas_back.booleanValue() ? bvalue_back.booleanValue() : true;
                forward  = bhas_forw.booleanValue() ? bvalue_forw.booleanValue() : true;

                ret.putBoolean("ret",         true);
                ret.putBoolean("canpause",    pause);
                ret.putBoolean("canseekback", backward);
                ret.putBoolean("canseekforward",  forward);
            }
        } catch (ClassNotFoundException e) {
        	Log.d(TAG, "getMediaCapabilities ClassNotFoundException:"+e.toString());
        } catch (NoSuchMethodException e) {
        	Log.d(TAG, "getMediaCapabilities NoSuchMethodException:"+e.toString());
        } catch (Exception e) {
        	Log.d(TAG, "getMediaCapabilities Exception:"+e.toString());
            // unknown exception
        }

        return ret;
    }    
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }
      
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }   
    
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }  
    
    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }   
    
    /**
     * Marks the player prepared, loads capabilities, notifies the client, applies any pending
     * seek, then starts if the caller asked to play.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {           
            public void onPrepared(MediaPlayer mp) {
               
                mCurrentState = STATE_PREPARED;

                Bundle b = getMediaCapabilities(mp);
                if (b.getBoolean("ret") == true) {
                    mCanPause         = b.getBoolean("canpause");
                    mCanSeekBack      = b.getBoolean("canseekback");
                    mCanSeekForward   = b.getBoolean("canseekforward");
                } else {
                    mCanPause = mCanSeekBack = mCanSeekForward = true;
                }
                
                if (mOnPreparedListener != null) {
                	mOnPreparedListener.onPrepared(mMediaPlayer);
                    }               
                if (mMediaController != null) {
                    mMediaController.setEnabled(true);
                    }
                
                int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
                // In TV mode this goes through the debounced TV seek, not the local player.
                if (seekToPosition != 0) {
                    seekTo(seekToPosition);
                    }

                // A start() made while preparing set mTargetState to PLAYING, and it takes effect
                // here.
                if (mTargetState == STATE_PLAYING) {
                    start();
                    if (mMediaController != null) {
                        mMediaController.show();
                    }
                } else if (!isPlaying() &&
                           (seekToPosition != 0 || getCurrentPosition() > 0)) {
                	// When not starting, show(0) keeps the controller on screen until it is hidden
                	// explicitly.
                	if (mMediaController != null) {
                		// Show the media controls when we're paused into a video and make 'em stick.
                		mMediaController.show(0);
                    }
                } else {
                	if (mMediaController != null) {                		
                		mMediaController.show(0);
                    }
                }
            }
        };
        
    /**
     * Locally, this starts the player and updates the state at once. In TV mode, a paused state
     * only asks the TV to play, and the state changes when PLAY_ACTION succeeds through
     * doInPlayingStatus. An already-playing state only restarts position polling. The target is
     * set even when not playable, so onPrepared or a SET_MULTIMEDIAURI success can start playback
     * later.
     */
    public void start() {
        if (isInPlaybackState()) {
            if( isTVMode() ) {
                if( mCurrentState == STATE_PAUSED ) {
                    tvplayer_.play();
                } else if( mCurrentState == STATE_PLAYING ) {
                    if( mMediaController!= null )
                       mMediaController.getControlPanelView().postDelayed(mGetPositionInfo,1000);
                }           
            } else {
                mMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
                
              // redraw play/pause button
				if(mMediaController!=null){
					mMediaController.checkPausePlayBtnStatus();
				}
            }
        
        }
        mTargetState = STATE_PLAYING;
    }

    
    /**
     * In TV mode the state turns PAUSED only when PAUSE_ACTION succeeds. Locally, pausing happens
     * only if the player is actually playing.
     */
    public void pause() {
        if (isInPlaybackState()) {  
            if(isTVMode() ){
                tvplayer_.pause();
            } else {            	
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
	            mMediaPlayer.pause();
	            mCurrentState = STATE_PAUSED;
				}
            }
        }
        mTargetState = STATE_PAUSED;
    }
    
    /**
     * Releases the local player but keeps mTargetState, so resume() knows whether to play, and
     * stops the TV if projecting.
     */
    public void suspend() {
        release(false);
        if(isTVMode() ){
					tvplayer_.stop();
        }
    }
    
    /**
     * Reopens the URI. In TV mode the local player is muted and the TV is asked to play, so sound
     * comes only from the TV.
     */
    public void resume() {
        openMusic();
        if(isTVMode() ){
				    mMediaPlayer.setVolume(0, 0);
            tvplayer_.play();
        }
    }   
    
    
    // Cache duration as mDuration for faster access
    public int getDuration() {
        if (isInPlaybackState()) {
            if(isTVMode() && mTVDuration>0 )
                return (int)mTVDuration;
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }
    
    
    /**
     * In TV mode this is the last polled position, or the seek target while a TV seek is pending.
     */
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            if( isTVMode() ) {
                return (int)mTVCurrentPosition;
            } else {
                return mMediaPlayer.getCurrentPosition();
            }
        }
        return 0;
    }

 		/**
 		 * A single instance, so that removeCallbacks cancels the earlier pending seek before the
 		 * new one is posted.
 		 */
 		SeekToRunnable mSeekToRunnable= new SeekToRunnable();
 		// Sends the pending seek position to the TV player
 		class SeekToRunnable implements Runnable{
 			/**
 			 * Seek target in milliseconds.
 			 */
 			int mMsce = 0;
 			
 			public void setMsce(int msce){
 				mMsce = msce;
 			}
 			@Override
 			public void run() {
 				// Checked again when it runs, since the player may have been closed or left TV
 				// mode during the one-second delay.
 				if (isInPlaybackState()) {
 					if( isTVMode() ){
              tvplayer_.seek(mMsce);
 					}
 				}
 			}
 		}
 	
    /**
     * In TV mode, the target is shown at once and sent one second after the last call. Locally,
     * the seek happens now. When not playable, the position is stored for onPrepared.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
        	if(isTVMode()){
        		// Across a run of quick seeks, this keeps the position from before the first one,
        		// which the poll handler compares against.
        		if(!mInTVSeeking){
        			mBeforeSeekMsc = mTVCurrentPosition;
        		}
        		mInTVSeeking = true;
        		// Reporting the target right away keeps the seek bar from jumping back before the
        		// TV confirms.
        		mTVCurrentPosition = msec; 
               // debounce seeks: only the last one within a second is sent
               mHandler.removeCallbacks(mSeekToRunnable);
        		mSeekToRunnable.setMsce(msec);
        		   mHandler.postDelayed(mSeekToRunnable, 1000);            			
        	}else{
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        	}
        } else {
            // Replaced by each later call; only the last value is applied after preparation.
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * In TV mode the answer comes from the state that TV callbacks set; locally, the player itself
     * is asked.
     */
    public boolean isPlaying() {
        if(isTVMode()){
            LogEx.i("qxm", "mCurrentState:"+mCurrentState);
            return isInPlaybackState() && (mCurrentState==STATE_PLAYING);
        }
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * The value comes only from the local player's buffering callbacks.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        } else {
             return 0;
        }
    }

    /**
     * stop() can throw in some player states, so it is caught and reset/release still run. With
     * false, mTargetState survives, so reopening can continue with what the caller asked for.
     */
    private  void  release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "release: stop not allowed in current player state", e);
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            
            if (cleartargetstate) {
            	mTargetState  = STATE_IDLE;
            }
        }
    }
    /**
     * In TV mode no local player is required; locally, a player must exist as well.
     */
    private boolean isInPlaybackState() {
    	boolean ret = false;
    	if(isTVMode()){
    		ret = (mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    		}
    	else{ 
    		ret = (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    		}
    	return ret;
    }
    
    public boolean canPause() {
        return mCanPause;
    }

    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    public boolean canSeekForward() {
        return mCanSeekForward;
    }    
    /**
     * Sets both states to COMPLETED. It also runs, with a null player, when the TV reports STOPPED
     * through doInStopStatus.
     */
    private OnCompletionListener mCompletionListener = 
            new OnCompletionListener() {
		        public void onCompletion(MediaPlayer mp) {
		        	mCurrentState = STATE_PLAYBACK_COMPLETED;
		        	mTargetState = STATE_PLAYBACK_COMPLETED;
			        if (mMediaController!= null) {
			        	mMediaController.checkPausePlayBtnStatus();
			        }
			        if (mOnCompletionListener != null) {
			        	mOnCompletionListener.onCompletion(mp);
			        }
		        }
	};
  
    /**
     * The client listener runs first, and a true result ends handling. Otherwise a message id is
     * chosen, though it is only logged in TV mode, and the client is called again with
     * CANNOT_PLAY. Returning true tells MediaPlayer the error was handled, so it does not go on to
     * call the completion listener.
     */
    private OnErrorListener mErrorListener = new OnErrorListener() {
	        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		        Log.d(TAG, "Error: " + framework_err + "," + impl_err);
		        mCurrentState = STATE_ERROR;
		        mTargetState  = STATE_ERROR;
		        if (mOnErrorListener != null) {
		            if(mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err)){
		            	return true;
		            }
		        }
		
		        {
		        	int messageId;

		            if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
		                messageId = R.string.VideoView_error_text_invalid_progressive_playback;
		            } else {
		                messageId = R.string.music_error_text_unknown;
		            }
                       if(isTVMode() ){
                           Log.e(TAG," in music ErrorListener:"+messageId);
                       }
		            //send message to MktvController
		        if(mOnErrorListener != null)
		        	mOnErrorListener.onError(mMediaPlayer, CANNOT_PLAY, 0);
		        }
		        return true;
	        }
    };
    
    private OnBufferingUpdateListener mBufferingUpdateListener =
            new OnBufferingUpdateListener() {
	        // Stored for getBufferPercentage.
	        public void onBufferingUpdate(MediaPlayer mp, int percent) {
	        	mCurrentBufferPercentage = percent;
	        }
    };    

	/**
	 * In TV mode this sets PLAYING and restarts position and media-info polling one second later.
	 * Pending posts are removed first so that repeated PLAYING reports never stack duplicate
	 * polls.
	 */
	private void doInPlayingStatus(){
		if(isTVMode() ){
			mCurrentState = STATE_PLAYING;
			if(mMediaController!=null){				
				mMediaController.checkPausePlayBtnStatus();
				Log.d(TAG," postDelayed getPositionInfo ");
				View  v = mMediaController.getControlPanelView();
				v.removeCallbacks(mGetPositionInfo);
				v.postDelayed(mGetPositionInfo,1000);
				
				v.removeCallbacks(mGetMediaInfo);
				v.postDelayed(mGetMediaInfo,1000);  
			}
		}
		if(mMediaController!=null){
			mMediaController.show();
		}
	}
    /**
     * The answer arrives in actionResult as GET_POSITIONINFO_ACTION, which posts this again while
     * playing. Together they poll about once per second.
     */
    Runnable mGetPositionInfo = new Runnable() {
            // Leaving TV mode ends the polling loop, because nothing posts it again.
            public void run(){ 					
				if(!isTVMode()){
					Log.d(TAG,"  tvplayer getPositionInfo not in tvmode");
					return;
				} else {
					Log.d(TAG,"  tvplayer getPositionInfo in tvmode ");
					tvplayer_.getPositionInfo();
				}
           }
        };   
    /**
     * A single request; nothing in this class posts it again after it runs.
     */
    Runnable mGetMediaInfo = new Runnable() {
    	    public void run(){
				if( !isTVMode() ){
					Log.d(TAG, "  tvplayer getMediaInfo not in tvmode");
				} else {
				    Log.d(TAG, "  tvplayer getMediaInfo in tvmode ");
					tvplayer_.getMediaInfo();
				}
    	    }
    }; 
    

	private boolean mediaInfoFlag = true;
    /**
     * TV mode requires an attached projection player that itself reports TV mode.
     */
    private boolean isTVMode(){
    		return (tvplayer_ != null && tvplayer_.isTVMode());
    }
    
    void doProjectionFailedAction(){};
    /**
     * The ERROR state makes isInPlaybackState false, so further commands are ignored until the
     * track is reopened.
     */
    void doConnectFailedAction(){
    	mCurrentState = STATE_ERROR;

 
    }

	/**
	 * Also cancels a media-info request that is already posted but has not yet run.
	 */
	public void disableGetMediaInfo(){
		mediaInfoFlag = false;
		if(mMediaController!= null)
			mMediaController.getControlPanelView().removeCallbacks(mGetMediaInfo);
	}
	public void enableGetMediaInfo(){
		mediaInfoFlag = true;
	}
	/**
	 * A null reason is replaced with "", so the string comparisons below don't need null checks.
	 */
	@Override
	public void actionResult(int action ,boolean ret,String reason, Object object) {

		if(reason == null)
			reason = "";

		switch(action) {

			// Media-info polling is enabled again whether or not the play succeeded.
			case TVProjectionPlayer.PLAY_ACTION:
				enableGetMediaInfo();		
				if(!ret) {			
					Log.e(TAG, "music PLAY_ACTION failed:"+reason);
					doProjectionFailedAction();
				} else {
					Log.d(TAG, "music PLAY_ACTION success");
					String title = mContext.getString(R.string.tv_projection_success);
					
					doInPlayingStatus();
				}
				break;
			case TVProjectionPlayer.PAUSE_ACTION:
				if (!ret){
					String title = mContext.getString(R.string.tv_projection_pause_error);
				} else {
					String title = mContext.getString(R.string.tv_projection_pause_success);
					// Stops position polling and redraws the play/pause button.
					doInPauseStatus();
				}
				break;
			case TVProjectionPlayer.STOP_ACTION:
				if (!ret){
					String title = mContext.getString(R.string.tv_projection_stop_error);
				} else {
					String title = mContext.getString(R.string.tv_projection_stop_success);
				}
				break;
			case TVProjectionPlayer.SEEK_ACTION:
				if (!ret){
					Log.e(TAG, "music SEEK_ACTION failed ");
					String title = mContext.getString(R.string.tv_projection_seek_error);
					// A failed seek clears the flag, so the next poll sets the position directly
					// again.
					mInTVSeeking = false;

				} else {
					Log.d(TAG, "music SEEK_ACTION success ");
				}
				break;
			// On failure, a reason that equals the pair_error string is treated as a connection
			// failure. On success, the TV is told to play if the caller had asked to play.
			case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION:
				if ( !ret)
				{
					Log.e(TAG, "music SET_MULTIMEDIAURI_ACTION failed:" + reason);
					if (reason != null && reason.equals(mContext.getString(R.string.pair_error))){
						doConnectFailedAction();
					} else {
						doProjectionFailedAction();
					}
					enableGetMediaInfo();
				} else {
					Log.d(TAG, "music SET_MULTIMEDIAURI_ACTION success");
					if(mTargetState == STATE_PLAYING && isTVMode()){
						tvplayer_.play();						
					}
					if(mMediaController!=null){
						mMediaController.show();
					}
					
				}

				break;
				
			// The TV reports seconds, which are turned into milliseconds. Positions are taken only
			// while PLAYING. During a seek, the poll is accepted only once it shows the target was
			// reached. Forward: before 10000, target 60000, a poll of 61000 is accepted but 12000
			// is not. Backward: before 60000, target 10000, a poll of 11000 is accepted but a late
			// 62000 is not.
			case TVProjectionPlayer.GET_POSITIONINFO_ACTION:
				Log.d(TAG, "GET_POSITIONINFO_ACTION callback :"
				                                              +  ret + " "+isTVMode());
				if( isTVMode() ){
					if( ret &&  object instanceof PositionInfo) {
					    PositionInfo info = (PositionInfo)object;				    
						long dur = info.getTrackDurationSeconds();
						dur = dur*1000;
						long curpos = info.getTrackElapsedSeconds()*1000;
						if(mCurrentState == STATE_PLAYING){
							mTVDuration = dur;
							// while seeking, accept the TV position only once it has moved past the seek target
							if(mInTVSeeking){
								if(mBeforeSeekMsc<= mTVCurrentPosition && curpos > mTVCurrentPosition){
									mTVCurrentPosition =curpos;
									mInTVSeeking = false;
								}else if(mBeforeSeekMsc> mTVCurrentPosition && curpos > mTVCurrentPosition  && curpos < mBeforeSeekMsc){
									mTVCurrentPosition =curpos;
									mInTVSeeking = false;
								}
							}else{
								mTVCurrentPosition =  curpos;
							}
							
							
						}
						
					}
					// The poll is posted again only while playing, so pausing or stopping ends the
					// loop.
					if (mMediaController != null
							&& mCurrentState == STATE_PLAYING)
						mMediaController.getControlPanelView()
								.postDelayed(mGetPositionInfo, 1000);
				}

				break;
				
			case TVProjectionPlayer.SYNCHRONIZATION_STATUS: // transport status
				if ( ret ) {
					// On success, the object is cast directly to TransportState.
					TransportState tstate = (TransportState)object;
					switch(tstate) {
						case STOPPED:
							doInStopStatus();
							break;
						case PAUSED_PLAYBACK:
							doInPauseStatus();
							break;
						case PLAYING:
							doInPlayingStatus();
							break;
						default:
							break;
					}
				}
				else {
					Log.e(TAG, "music Syncroniztion status error : "+reason);
				}
				break;

			case TVProjectionPlayer.PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION:
				Log.i("TVMusicPlayer", "actionResult: PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION");    
				int nextPlayPos;
				int curPlayPos = MusicDataMgr.getInst().getCurPlayPos();
				// The last item wraps to the first. For example, with 5 items, position 4 gives 0
				// and position 2 gives 3.
				if(curPlayPos == MusicDataMgr.getInst().getMusicList().size() - 1) {
					nextPlayPos = 0; // 播放到列表尾则播放下一个为列表第一项
				} else {
					nextPlayPos = curPlayPos + 1; // 普通情况播放下一个
				}
					
				MediaItem item = MusicDataMgr.getInst().getMusicList().get(nextPlayPos); // 更新下首播放音乐
				MusicDataMgr.getInst().addMediaNode(item);
				MusicDataMgr.getInst().setCurPlayPos(nextPlayPos);
				// The chosen item is recorded as current before it is handed to the TV as the next
				// URI.
				tvplayer_.setNextMultimediaURI(item.getUrl(), item);
                break;
			case TVProjectionPlayer.PLAY_OCCUPIED:  // 电视播放被占用
				// Passed on to the observer, if one is set.
				handlePlayOccupied();
				break;
		}
	}
	/**
	 * Stops position polling, so mTVCurrentPosition stays at the last value while paused.
	 */
	private void doInPauseStatus(){
		mCurrentState = STATE_PAUSED;
	   	if(mMediaController!=null){
    	    mMediaController.getControlPanelView().removeCallbacks(mGetPositionInfo);
    	    mMediaController.checkPausePlayBtnStatus();
	   	}
					
	}
    /**
     * The state is set to PAUSED, but the completion callback right after sets both states to
     * COMPLETED and notifies the client.
     */
    private void doInStopStatus(){
    	mCurrentState = STATE_PAUSED;
    	mCompletionListener.onCompletion(null);
    }

	/**
	 * Only one observer is kept; a later call replaces it.
	 */
	public void setTVPlayerObserver(TVPlayerObserver l) {
		mTVPlayerObserver = l;
	}
	
	private void handlePlayOccupied() {
	    LogEx.i("qxm", "play occupied");
	    if (mTVPlayerObserver != null) {
	        mTVPlayerObserver.onOccupy();
        }
	}
}
