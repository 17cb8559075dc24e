/*
 * Plays one audio URI with a local MediaPlayer and acts as the player behind a
 * TVMKMediaController, and can mirror playback on a TV through a TVProjectionPlayer. Two fields
 * track playback: mCurrentState holds where playback is, and mTargetState holds where callers want
 * it. Prepare, completion and error callbacks move the current state. start, pause and seekTo
 * branch on isTVMode: locally they drive the MediaPlayer at once, while on the TV they send
 * commands and wait for actionResult to confirm them. In TV mode, position, duration and the
 * queued next track come from one-shot polls posted on the controller's panel view, and each
 * answer in actionResult updates cached fields and re-posts the poll. Playback starts with
 * setMusicPath or setMusicURI, which open the media asynchronously.
 */
package com.yunos.tvhelper.mediacontrol;

import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activitys.AdapterMusicList;
import com.yunos.tvhelper.activitys.MutilMediaProfile;

import java.io.IOException;
import java.lang.reflect.Method;

import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportState;

public class TVMusicPlayer implements TVMKMediaController.MKMediaPlayerControl, TVProjectionPlayer.TVProjectionPlayerCallBack{
	
	/**
	 * Passed as the error code in a second call to the outer error listener, made after the error
	 * message has been handled, so that listener can tell a final failure apart from the raw
	 * framework error.
	 */
	public static final int CANNOT_PLAY=-8888;
	private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * mTargetState survives a reopen. A start() issued before preparing finishes is therefore
     * still honoured in onPrepared and after a successful SET_MULTIMEDIAURI_ACTION.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    
    private MediaPlayer mMediaPlayer=null;
    
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    /**
     * Last percentage reported by buffering updates; openMusic resets it to 0 for each new track.
     */
    private int mCurrentBufferPercentage;
    private TVProjectionPlayer tvplayer_=null;
    /**
     * TV duration and position in milliseconds, filled from GET_POSITIONINFO_ACTION answers; in TV
     * mode getDuration and getCurrentPosition return these instead of local player values.
     */
    private long mTVDuration;
    private long mTVCurrentPosition;
    private String TAG="jdoe";
    private TVMKMediaController mMediaController;
    
  //If a path record a music , for example,/mnt/external_sd/test1.mp3
  	private Uri mUri;
  	/**
  	 * Cached local duration; -1 means not read yet and forces getDuration to query the player.
  	 */
  	private int mDuration;
    
    /**
     * Constructor
     * @param context
     */
    public TVMusicPlayer(Context context){
    	// Assigned first because openMusic needs it for the pause broadcast and for setDataSource.
    	mContext=context;
    	
    	mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
        
        // new Handler() binds to the looper of the constructing thread, so the delayed TV seek
        // runs on that thread.
        mHandler=new Handler();
    }
    
    /**
     * Set the music path.
     *
     * @param path Musicpath including the .mp3.
     */
    public void setMusicPath(String path) {
        // Uri.parse also accepts a bare file path such as /mnt/external_sd/test1.mp3, which
        // becomes a Uri with no scheme.
        setMusicURI(Uri.parse(path));
    }
    
    /**
     * Sets music path with a Uri.
     * 
     * @parms uri the Uri of the given music.
     */
    public void setMusicURI(Uri uri) {
        mUri = uri;
        // Clears any pending seek so a new track starts from its beginning instead of the previous
        // track's stored position.
        mSeekWhenPrepared = 0;
        openMusic();
    }

    /**
     * stop playback
     */
    public void stopPlayback() {
    	 // Unlike release(false), this clears both states, so a later prepare will not auto-start;
    	 // it does nothing when no player exists.
    	 if (mMediaPlayer != null) {
             mMediaPlayer.stop();
             mMediaPlayer.release();
             mMediaPlayer = null;
             mCurrentState = STATE_IDLE;
             mTargetState  = STATE_IDLE;
         }
    }

    /**
     * Returns silently without a Uri. Otherwise it asks the music service to pause, discards the
     * old player while keeping the target state, builds a new MediaPlayer wired to the internal
     * listeners and starts asynchronous preparation; mPreparedListener continues from there.
     */
    private void openMusic(){
        if (mUri == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // Tell the music playback service to pause

        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
	 	mContext.sendBroadcast(i);

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        release(false);
        try {
        	if(mMediaPlayer!=null)
	        {
	        	Log.w(TAG, "openMusic mMediaPlayer!=null");
	        }
        	// Zeroes the TV caches so a new track never shows the previous track's duration or
        	// position.
        	mTVDuration=0;
            mTVCurrentPosition=0;
        	
        	mMediaPlayer = new MediaPlayer();
        	mMediaPlayer.setOnPreparedListener(mPreparedListener);
        	mDuration = -1;
        	mMediaPlayer.setOnCompletionListener(mCompletionListener);
        	mMediaPlayer.setOnErrorListener(mErrorListener);
        	mMediaPlayer.setOnInfoListener(mOnInfoListener);
        	mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        	mCurrentBufferPercentage = 0;
        	
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns immediately. While the state is PREPARING, isInPlaybackState is
            // false, so seekTo stores into mSeekWhenPrepared and getCurrentPosition returns 0.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            // The controller is enabled only in a playback state, which is false here; onPrepared
            // enables it later.
            attachMediaController();
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
	    	mCurrentState=STATE_ERROR;
			mTargetState=STATE_ERROR;
			// The player already exists at this point, since it is created before setDataSource,
			// so the internal handler receives a non-null player along with an unknown error.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
	    	mCurrentState=STATE_ERROR;
			mTargetState=STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }
    
    /**
     * May be called before or after a track is opened; attachMediaController wires things only
     * once both a player and a controller exist, and openMusic calls it again.
     */
    public void setMediaController(TVMKMediaController controller) {
        mMediaController = controller;
        attachMediaController();
    }
    
    private void attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            // The controller receives this object as its player control, so its buttons call
            // start, pause and seekTo here.
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(isInPlaybackState());
            mMediaController.show();
        }
    }
    
    /**
     * Registering this object as the callback routes every projection result into actionResult;
     * passing null turns TV mode off because isTVMode then returns false.
     */
    public void setTVProjectionPlayer(TVProjectionPlayer tvplayer)
    {
    	tvplayer_=tvplayer;
    	if(tvplayer_!=null) 
    	{
    		tvplayer_.setCallBack(this);
    	}    	
    }
    
    public TVProjectionPlayer getTVProjectionPlayer()
    {
    	return tvplayer_;
    }
    
    /**
     * Calls MediaPlayer.getMetadata through reflection. The bundle's "ret" stays false when any
     * step throws or the result is not a Metadata instance, including a null result. Otherwise
     * "ret" is true and the three capability flags are filled.
     */
    private Bundle getMediaCapabilities(MediaPlayer player)
    {
    	boolean canpause=true;
		boolean canseekback=true;
		boolean canseekforward=true;
    	Bundle ret=new Bundle();
    	ret.putBoolean("ret", false);
    	try 
        {
        	Class<?> MediaPlayerClass=Class.forName("android.media.MediaPlayer");
        	Class<?> MetadataClass=Class.forName("android.media.Metadata");
        	Method HasFunmetadata = MetadataClass.getMethod("has",int.class);
        	Method GetBooleanFunmetadata = MetadataClass.getMethod("getBoolean",int.class);
        	//public Metadata getMetadata (boolean update_only, boolean apply_filter)
        	Method getMetaDataMethod =  MediaPlayerClass.getMethod("getMetadata",boolean.class,boolean.class);
        	Object metadata=getMetaDataMethod.invoke(player, new Object[] {false, false});
        	if(MetadataClass.isInstance(metadata))
        	{
        		// Metadata keys: 1 = pause, 2 = seek backward, 3 = seek forward availability
        		Boolean bHasPause = (Boolean)HasFunmetadata.invoke(metadata, new Object[] {1});
        		Boolean bGetPause = (Boolean)GetBooleanFunmetadata.invoke(metadata, new Object[] {1});
        		Boolean bHasBackward = (Boolean)HasFunmetadata.invoke(metadata, new Object[] {2});
        		Boolean bGetBackward = (Boolean)GetBooleanFunmetadata.invoke(metadata, new Object[] {2});
        		Boolean bHasForward=  (Boolean)HasFunmetadata.invoke(metadata, new Object[] {3});
        		Boolean bGetForward= (Boolean)GetBooleanFunmetadata.invoke(metadata, new Object[] {3});
        		//除了明确声明 不支持 的都默认为支持
        		canpause=(bHasPause&&(!bGetPause))?false:true;
        		canseekback=(bHasBackward&&(!bGetBackward))?false:true;
        		canseekforward=(bHasForward&&(!bGetForward))?false:true;
        		
        		ret.putBoolean("ret", true);
            	ret.putBoolean("canpause", canpause);
            	ret.putBoolean("canseekback", canseekback);
            	ret.putBoolean("canseekforward", canseekforward);
        	}
        } 
        catch (ClassNotFoundException e) 
        {
           Log.d(TAG, "getMediaCapabilities ClassNotFoundException:" + e.toString());
        }
        catch (NoSuchMethodException e) 
        {
           Log.d(TAG, "getMediaCapabilities NoSuchMethodException:" + e.toString());
        }
        catch (Exception e)
        {
        	 Log.d(TAG, "getMediaCapabilities Exception:" + e.toString());
         }
    	return ret;
    }
    

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            // Set first so isInPlaybackState turns true, which lets the seekTo and start calls
            // below act on the player.
            mCurrentState = STATE_PREPARED;
            
            // 使用refletion方式反射代码处理
            Bundle ret=getMediaCapabilities(mp);
            if(ret.getBoolean("ret"))
            {
            	mCanPause=ret.getBoolean("canpause");
            	mCanSeekBack=ret.getBoolean("canseekback");
            	mCanSeekForward=ret.getBoolean("canseekforward");
            }
            else
            {
            	// Otherwise, we don't know the player state yet.
            	// Set to true to allow, false to prevent
            	mCanPause = mCanSeekBack = mCanSeekForward=true;
            }
            
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }

            // Applies a seek requested while preparing. A local seekTo then clears
            // mSeekWhenPrepared; in TV mode it goes through the delayed TV seek instead.
            int seekToPosition = mSeekWhenPrepared;  
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            
            // mTargetState is PLAYING when start() was called earlier; otherwise the track stays
            // prepared and only the controller is shown.
            if (mTargetState == STATE_PLAYING) {
                start();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                if (mMediaController != null) {
                    // Show the music controller
                    mMediaController.show(0);
                }
            } else {
                if (mMediaController != null) {
                    // Show the music controller
                    mMediaController.show(0);
                }
            }
        }
    };

    /**
     * Completion leaves isInPlaybackState true, so start() can play again. mp is null when this
     * runs from doInStopStatus after the TV reports STOPPED.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener =
        new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if(mMediaController!= null) {
            	mMediaController.checkPausePlayBtnStatus();
            }
            if (mOnCompletionListener != null) {
            	mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    /**
     * If the outer listener returns true it has consumed the error, and nothing else happens.
     * Otherwise a message is chosen, shown only outside TV mode, and the outer listener is called
     * again with CANNOT_PLAY. Returning true stops MediaPlayer from calling the completion
     * listener.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
           Log.d(TAG, "Error: " + framework_err + "," + impl_err);
           mCurrentState = STATE_ERROR;
		   mTargetState=STATE_ERROR;

            /* If an error handler has been supplied, use it and finish. */
            if (mOnErrorListener != null) {
                if (mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err)) {
                    return true;
                }
            }
         
           
            int messageId;
            // Only the progressive-playback error gets its own text; every other code maps to the
            // generic music error.
            if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                messageId = R.string.VideoView_error_text_invalid_progressive_playback;
            } else {
                    messageId = R.string.music_error_text_unknown;
            }

		  // In TV mode a local player error is only logged; TV-side failures arrive through
		  // actionResult.
		  if(!isTVMode())
          {
            profile.getInstance().showStatusInfo(messageId,mContext);
          }
		  else
		  {
		  	Log.e(TAG," in music ErrorListener:"+messageId);
		  }

          if(mOnErrorListener!=null)
          {
          	mOnErrorListener.onError(mMediaPlayer, CANNOT_PLAY, 0);
          }

		  return true;
        }
    };

    
    /**
     * openMusic registers whatever value this holds at that moment, so setOnInfoListener must be
     * called before a track is opened to affect that player.
     */
    private MediaPlayer.OnInfoListener mOnInfoListener;
    
    
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
        new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };
    
    /**
     * The outer listeners below are called after the internal handlers have updated state.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }
    
    /**
     * Register a callback to be invoked when playback has been complete.
     * 
     * @param l
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    	mOnCompletionListener = l;
    }
    
    /**
     * Register a callback to be invoked when an error turns up.
     * 
     * @param l
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    	mOnErrorListener = l;
    }
    
    /**
     * Register a callback to be invoked when an informational event has occured.
     * 
     * @param l
     */
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
    	mOnInfoListener = l;
    }
    
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    
    Context mContext;

    /**
     * stop throws IllegalStateException in states where stopping is not allowed, for example after
     * a failed setDataSource. It is caught so reset and release still run. openMusic and suspend
     * pass false to keep the requested target.
     */
    private void release(boolean cleartargetstate) {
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
     * TV mode requires both a projection player and that player reporting TV mode.
     */
    private boolean isTVMode()
    {
		if(tvplayer_==null)
		{
			return false;
		}
		return tvplayer_.isTVMode();
    }
	
    /**
     * In TV mode, a PAUSED state asks the TV to play; the state becomes PLAYING only when
     * PLAY_ACTION succeeds. A PLAYING state re-arms the position poll. Other TV states send
     * nothing. Locally the player starts at once. The target is recorded in all cases.
     */
    public void start() {
        if (isInPlaybackState()) {
        	if(isTVMode())
        	{  
        	     // Paused on the TV: resume the projection
			 if(mCurrentState==STATE_PAUSED)
			 {
			 	tvplayer_.play();
			 }
			 else if(mCurrentState==STATE_PLAYING)
			 {
			 	// Already playing: keep polling the position info
			 	if(mMediaController!=null)
		        {			        			        	
					mMediaController.getControlPanelView().postDelayed(mGetPositionInfo,GETPOSINFO_TIMEINTERVAL);
		        }
			 }
        	}
        	else 
        	{  
    	        mMediaPlayer.start();
    	        mCurrentState = STATE_PLAYING;
    	        if(mMediaController!= null) {
    	        	mMediaController.checkPausePlayBtnStatus();
    	        }
            }
        }
        mTargetState = STATE_PLAYING;
    }
    
    /**
     * In TV mode a pause command is sent, and the state changes to PAUSED only when PAUSE_ACTION
     * succeeds. Locally the player pauses only if it is actually playing.
     */
    public void pause() {
        if (isInPlaybackState()) {
        	if(isTVMode())
        	{  
        		tvplayer_.pause();      		       
        	}
        	else
        	{
        		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            		mMediaPlayer.pause();
            		mCurrentState = STATE_PAUSED;
            	}
        	}	            
        }
        mTargetState = STATE_PAUSED;
    }
    
    /**
     * Releases the local player but keeps the target state, then stops the TV projection.
     */
    public void suspend() {
    	release(false);

    	// In TV mode
    	if (isTVMode()) {
			// Stop the projection
    		tvplayer_.stop();
    	}
    }

    /**
     * Reopens the local player. In TV mode it mutes that player so only the TV is heard, and asks
     * the TV to play.
     */
    public void resume() {	
    	openMusic();
    	// In TV mode
        if (isTVMode()) {
        	// Mute the local player while the TV plays
        	mMediaPlayer.setVolume(0.0f, 0.0f);
        	// Resume the projection
            tvplayer_.play(); 
        	
        }
	}
    
    /**
     * Returns -1 outside a playback state. In TV mode it returns the polled TV duration once it is
     * positive. Otherwise it returns the local duration, read from the player only while the cache
     * is not positive. Example: before the first position poll, mTVDuration is 0, so the local
     * value is used.
     */
    public int getDuration() {
    	int mTmpDuration=0;
    	
    	if(isInPlaybackState())
    	{
           if(isTVMode()&&(mTVDuration>0))
           {
           	 mTmpDuration=(int)mTVDuration;
           }
           else if(mDuration>0)
		   {
				mTmpDuration=mDuration;
		   }
		   else
		   {
            	mDuration=mMediaPlayer.getDuration();
				mTmpDuration=mDuration;
		   }
    	} 
    	else
    	{
    		mDuration=-1;
    		mTmpDuration=-1;
    	}
    	return mTmpDuration;
    }

    /**
     * In TV mode this returns the cached position, which seekTo sets at once, so the seek bar
     * jumps to the target before the TV confirms.
     */
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
        	if(isTVMode()) {
        		return (int)mTVCurrentPosition;
        	}
            return mMediaPlayer.getCurrentPosition();
        } 
        return 0;
    }

    /**
     * The TV seek is debounced. mBeforeSeekMsc is recorded only when a seek run starts, the shown
     * position becomes the target, and any pending send is replaced by a new one 1000 ms later.
     * Example: seeks to 30000 then 45000 within one second send only 45000, and mBeforeSeekMsc
     * keeps the position from before the first seek.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
        	if(isTVMode())
            {
                if(!mInTVSeeking)
                {
                    mBeforeSeekMsc=mTVCurrentPosition;
                }

                mInTVSeeking=true;
                mTVCurrentPosition=msec;

                mHandler.removeCallbacks(mSeekToRunnable);
                mSeekToRunnable.setMsce(msec);
        	    mHandler.postDelayed(mSeekToRunnable, 1000);
            }
			else
			{
				mMediaPlayer.seekTo(msec);
            		mSeekWhenPrepared = 0;
			}
        } else {
            // Not yet prepared: remembered and applied in onPrepared.
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * In TV mode this follows mCurrentState, which changes only on TV confirmations; locally it
     * asks the player.
     */
    public boolean isPlaying() {
    	if(isTVMode()) 
    	{
    		return isInPlaybackState() && (mCurrentState == STATE_PLAYING);
    	}
    	else 
    	{
    		return isInPlaybackState() && mMediaPlayer.isPlaying();
    	}
    	
    }

    public int getBufferPercentage() {
    	if(mMediaPlayer != null)
    	{
        	return mCurrentBufferPercentage;
        }
    	return 0;
    }

    /**
     * The TV branch omits the player null check, so in TV mode the result depends on the state
     * alone.
     */
    private boolean isInPlaybackState() {
    	boolean tmp_bInPlaybackState=false;
    	
    	if(isTVMode())
    	{
    		tmp_bInPlaybackState=!((mCurrentState == STATE_ERROR) ||
                   (mCurrentState == STATE_IDLE) ||
                   (mCurrentState == STATE_PREPARING));
    	}
    	else
    	{
    		tmp_bInPlaybackState=(mMediaPlayer != null && 
    			!((mCurrentState == STATE_ERROR) ||
                (mCurrentState == STATE_IDLE) ||
                (mCurrentState == STATE_PREPARING)));
    	}	
    	return tmp_bInPlaybackState;
    }

    /**
     * Filled in onPrepared; all three read false until the first prepare completes.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    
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
     * Gates GET_MEDIA_INFO handling. disableGetMediaInfo clears it; enableGetMediaInfo sets it
     * again and is called on PLAY_ACTION and on a failed SET_MULTIMEDIAURI_ACTION.
     */
    private boolean mediaInfoFlag = true;
    Handler mHandler;
    
    /**
     * Interval in milliseconds for both TV polls.
     */
    private static final int GETPOSINFO_TIMEINTERVAL=1000;
    //GetPositionInfo Runnable
    Runnable mGetPositionInfo = new Runnable(){
    	@Override
		public void run() {
			// Position info each 1 second
			if(!isTVMode()) {
				Log.d(TAG, "  tvplayer getPositionInfo not in tvmode");
				return;
			}
			Log.d(TAG, "  tvplayer getPositionInfo in tvmode ");
			tvplayer_.getPositionInfo();

		};
	};

    //GetMediaInfo Runnable
    Runnable mGetMediaInfo = new Runnable(){
    	@Override
		public void run() {
			if(!isTVMode()) {
				Log.d(TAG, "  tvplayer getMediaInfo not in tvmode");
				return;
			}
			Log.d(TAG, "  tvplayer getMediaInfo in tvmode ");
			tvplayer_.getMediaInfo();
		};
	};

    /**
     * True from a TV seekTo until a position report confirms that the TV reached the target, or
     * the seek fails; while it is set, reports overwrite the shown position only when they fit the
     * seek direction.
     */
    boolean mInTVSeeking=false;
    long mBeforeSeekMsc=0;
    SeekToRunnable mSeekToRunnable = new SeekToRunnable();
    
    /**
     * Holds only the latest target. It rechecks the state at run time because TV mode may end
     * during the one-second delay.
     */
    class SeekToRunnable implements Runnable {
    	
    	int mMsce=0;    		
    		public void setMsce(int msce) {
    			mMsce=msce;
    		}
    		@Override
    		public void run() {
    			if(isInPlaybackState()&&isTVMode()) {
    				tvplayer_.seek(mMsce);
    			}
    				
    		}
    	};
    	
    	/**
    	 * Removes a queued poll, and the cleared flag makes any answer already in flight be
    	 * ignored.
    	 */
    	public void disableGetMediaInfo() {
    		mediaInfoFlag = false;
    		if(mMediaController != null)
    			mMediaController.getControlPanelView().removeCallbacks(mGetMediaInfo);
    	}
    	
    	public void enableGetMediaInfo() {
    		mediaInfoFlag = true;
    	}
    
    /**
     * Runs when the TV confirms playback: it sets PLAYING and restarts both polls. Removing before
     * posting keeps at most one of each queued. The controller is shown in both modes.
     */
    private void doInPlayingStatus()
    {
    	if(isTVMode())
    	{
    		mCurrentState = STATE_PLAYING;
    		 if(mMediaController!= null)
		     {
				mMediaController.checkPausePlayBtnStatus();					
				Log.d(TAG, " postDelayed getPositionInfo ");
				View controlView = mMediaController.getControlPanelView();
				controlView.removeCallbacks(mGetPositionInfo);
				controlView.postDelayed(mGetPositionInfo,GETPOSINFO_TIMEINTERVAL);
				controlView.removeCallbacks(mGetMediaInfo);
				controlView.postDelayed(mGetMediaInfo,1000);
						
		     } 
    	}
    	if(mMediaController!= null) {
			 mMediaController.show();
		}
    }
    
    /**
     * Stops position polling. The media info poll is not removed, but its handler re-posts only
     * while PLAYING, so it ends after one more answer.
     */
    private void doInPauseStatus()
    {
    	mCurrentState = STATE_PAUSED;
		if(mMediaController!= null) {
			mMediaController.getControlPanelView().removeCallbacks(mGetPositionInfo);
			mMediaController.checkPausePlayBtnStatus();
		}
    }
    
    /**
     * The completion handler then sets both states to PLAYBACK_COMPLETED, so a TV stop looks to
     * the controller and the outer listener like a local track finishing.
     */
    private void doInStopStatus()
    {
    	mCurrentState = STATE_PAUSED;
        mCompletionListener.onCompletion(null);
    }
    
    /**
     * Runs on a pairing failure: it rescans for TVs, clears the projection device and shows the
     * pairing error.
     */
    void doConnectFailedAction()
    {
    	mCurrentState = STATE_ERROR;
    	DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
		DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
		
		profile.getInstance().showStatusInfo(R.string.pair_error,mContext);
    }
    
    void doProjectionFailedAction()
    {
    	profile.getInstance().showStatusInfo(R.string.tv_projection_error,mContext);
    }
    
    @Override
	public void actionResult(int ActionType, boolean bSuccess, String errMsg, Object data){
        if(errMsg==null) {
			errMsg="";
		}
        String strTipMsg=null;
		switch (ActionType) {
	    case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION: {
		   if(!bSuccess)
		   {
		   	 Log.e(TAG,"music SET_MULTIMEDIAURI_ACTION failed:"+errMsg);
		   	 // A failure text equal to the pair_error string counts as a connection failure; any
		   	 // other text counts as a projection failure.
		   	 if(errMsg!=null&&errMsg.equals(mContext.getString(R.string.pair_error)))
		   	 {
		   	 	doConnectFailedAction();	
		   	 }
			 else
			 {
			 	doProjectionFailedAction();
			 }
		   	 enableGetMediaInfo();
		   	 return;
		   }		   
		   Log.d(TAG,"music SET_MULTIMEDIAURI_ACTION success");
		   
		   // Once the URI is set, the TV plays only if a caller asked for playback.
		   if(mTargetState == STATE_PLAYING&&isTVMode()) {
			   tvplayer_.play();
	       }
	       if(mMediaController!= null) {
				 mMediaController.show();
			}
		   break;
	    }
		case TVProjectionPlayer.PLAY_ACTION: {
			enableGetMediaInfo();
			if(!bSuccess)
			{
				Log.e(TAG,"music PLAY_ACTION failed:"+errMsg);
				doProjectionFailedAction();
				return;
			}
			
			Log.d(TAG,"music PLAY_ACTION success");
			strTipMsg=mContext.getString(R.string.tv_projection_success);
			
			doInPlayingStatus();
			
			break;
		}
		// On a failed pause only the tip is set, so the state stays PLAYING.
		case TVProjectionPlayer.PAUSE_ACTION:{
			if(!bSuccess)
			{
				strTipMsg=mContext.getString(R.string.tv_projection_pause_error);
				break;
			}
			strTipMsg=mContext.getString(R.string.tv_projection_pause_success);
			
			doInPauseStatus();
						
			break;
		}
		// STOP changes no state here; the state change arrives through SYNCHRONIZATION_STATUS
		// STOPPED.
		case TVProjectionPlayer.STOP_ACTION:{
			if(!bSuccess)
			{
				strTipMsg=mContext.getString(R.string.tv_projection_stop_error);
				break;
			}
			strTipMsg=mContext.getString(R.string.tv_projection_stop_success);
			
			break;
		}
		case TVProjectionPlayer.SEEK_ACTION:
		{
			if(!bSuccess)
			{
				Log.e(TAG,"music SEEK_ACTION failed ");
			   	strTipMsg=mContext.getString(R.string.tv_projection_seek_error);

                // Clears the seek flag so position reports update the display again; on success
                // the flag stays set until a report confirms.
                mInTVSeeking=false;
				break;
			}
			
			Log.d(TAG,"music SEEK_ACTION success ");
			break;  
		}
		case TVProjectionPlayer.GET_POSITIONINFO_ACTION:
			{
				Log.d(TAG,"GET_POSITIONINFO_ACTION callback :"+bSuccess+" "+isTVMode());
				if(isTVMode())
				{
					if(bSuccess&&(data instanceof PositionInfo))
					{
						 PositionInfo info=(PositionInfo)data;
						 // update current time
	                       long TVDuration=info.getTrackDurationSeconds()*1000;
	                       long  TVCurrentPosition=info.getTrackElapsedSeconds()*1000;
	                       
	                       if(mCurrentState==STATE_PLAYING)
	                       {
	                       	mTVDuration=TVDuration;
                            if(mInTVSeeking)
                            {
                                // Forward seek example: mBeforeSeekMsc 30000, target 90000; a
                                // report of 92000 is accepted and ends the seek, while 31000 keeps
                                // 90000 shown. Backward seek example: mBeforeSeekMsc 90000, target
                                // 30000; a report must fall strictly between them, so 32000 is
                                // accepted and 91000 is ignored.
                                if((mBeforeSeekMsc<=mTVCurrentPosition
                                    &&TVCurrentPosition>mTVCurrentPosition))
                                {
                                    mTVCurrentPosition=TVCurrentPosition;
                                    mInTVSeeking=false;

                                }
                                else if((mBeforeSeekMsc>mTVCurrentPosition
                                    &&mTVCurrentPosition<TVCurrentPosition
                                    &&TVCurrentPosition<mBeforeSeekMsc))
                                {
                                    mTVCurrentPosition=TVCurrentPosition;
                                    mInTVSeeking=false;
                                }
                            }
                            else
                            {
                                mTVCurrentPosition=TVCurrentPosition;
                            }
	                       }  
					}
					
					// Re-posts after every answer, failed ones included, so polling continues
					// every second while PLAYING in TV mode.
					if(mMediaController!= null&&mCurrentState==STATE_PLAYING)
					{
						// delay post another action to get position info
						mMediaController.getControlPanelView().postDelayed(mGetPositionInfo,GETPOSINFO_TIMEINTERVAL);
					}
				}			     
				
			break;
		}
		// The TV pushes its transport state. STOPPED, PLAYING and PAUSED_PLAYBACK map to the
		// status helpers; the other states are only logged.
		case TVProjectionPlayer.SYNCHRONIZATION_STATUS:
			{
				if(bSuccess)
				{
					// A successful status is expected to carry a TransportState.
					TransportState status = (TransportState)data;				
					switch (status) {
					case STOPPED: {
						Log.d(TAG, "music Syncroniztion status : STOPPED  , CurrentState:"+mCurrentState);
						doInStopStatus();
						
						break;
					}
					case PLAYING: {
						Log.d(TAG, "music Syncroniztion status : PLAYING ");
						
						doInPlayingStatus();
						
						break;
					}
					case PAUSED_PLAYBACK: {
						Log.d(TAG, "music Syncroniztion status : PAUSED_PLAYBACK ");
						
						doInPauseStatus();			
						
						break;
						
					}
					case TRANSITIONING: {
						Log.d(TAG, "music Syncroniztion status : TRANSITIONING ");
						break;
					}

					case PAUSED_RECORDING: {
						Log.d(TAG, "music Syncroniztion status : PAUSED_RECORDING ");
						break;
					}

					case RECORDING: {
						Log.d(TAG, "music Syncroniztion status : RECORDING ");
						break;
					}

					case NO_MEDIA_PRESENT: {
						Log.d(TAG, "music Syncroniztion status : NO_MEDIA_PRESENT ");
						break;
					}

					case CUSTOM: {
						Log.d(TAG, "music Syncroniztion status : CUSTOM ");
						break;
					}
					}
				}
				else
				{
					Log.e(TAG, "music Syncroniztion status error : " + errMsg);
				}
			break;
			}
		// Checks the TV's current URI against the music list to locate the playing track. It then
		// makes sure the TV's queued next URI matches the list's next entry, comparing
		// case-insensitively and sending only on a mismatch. Example: curPos 2 and nextpos 3, with
		// the TV's next URI already equal to entry 3, sends nothing.
		case TVProjectionPlayer.GET_MEDIA_INFO:
			{
				if(!bSuccess)
				{
					Log.e(TAG,"music GET_MEDIA_INFO failed ");
					break;
				}
				
				Log.d(TAG,"music GET_MEDIA_INFO success: ");
				if(isTVMode() && mediaInfoFlag) {
					  MediaInfo mediaInfo = (MediaInfo)data;

					  String curMediaURI = mediaInfo.getCurrentURI();
					  AdapterMusicList adapter = MutilMediaProfile.getInstance().getAdapterMusic();
					  // get preload part
			       	  Bundle ret = adapter.checkPlayingMediaURI(curMediaURI);
			    	  boolean bret = ret.getBoolean("ret");
			    	  boolean out_playURIChange = ret.getBoolean("urichange");
			    	  
			    	  if(bret) {			    		  
			    		  // reset the seek state when uri changed
			    		  if(out_playURIChange) {
			    			  mInTVSeeking=false;
			    		  }
			    		  int curPos = adapter.getCurrentPlayPos();
						  int nextpos=	adapter.getNextPlayPos();
						  Log.i("TVMusicPlayer", "curPos:" + curPos + "nextPos" + nextpos);
						  if(curPos != nextpos ) {
							  String strNextURI = adapter.getMediaURI(nextpos);
							  Log.i("TVMusicPlayer", "strNextURI:" + strNextURI);
							  Log.i("TVMusicPlayer", "mediaInfo.getNextURI():" + mediaInfo.getNextURI());
						  		if(strNextURI != null && !strNextURI.equalsIgnoreCase(mediaInfo.getNextURI())) {
							  	String strNextData  = adapter.getMediaData(nextpos);
							  	tvplayer_.setNextMultimediaURI(strNextURI, strNextData);
						  		}   	
						  }
						  // poll media info again
						if(mMediaController != null && mCurrentState==STATE_PLAYING) {
							mMediaController.getControlPanelView().removeCallbacks(mGetMediaInfo);
							mMediaController.getControlPanelView().postDelayed(mGetMediaInfo,GETPOSINFO_TIMEINTERVAL);
							
						}
					  }
				}
			break;
			}
		// The TV asks for its next item. A nextpos of -1 returns with no tip. When the next
		// position equals the current one, entry 0 is queued and becomes current; otherwise the
		// next entry is queued and the current position advances to it.
		case TVProjectionPlayer.PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION: // sets the next uri item for yunos projection
		{
			Log.i("TVMusicPlayer","actionResult: PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION");
			AdapterMusicList adapter = MutilMediaProfile.getInstance().getAdapterMusic();		
			int curPos = adapter.getCurrentPlayPos();
			int nextpos=	adapter.getNextPlayPos();
			if(nextpos == -1)
				return;
			
			String strNextURI = adapter.getMediaURI(nextpos);
		     
			if(curPos == nextpos)
			{
				strNextURI = adapter.getMediaURI(0);
				String strNextData  = adapter.getMediaData(0);
				tvplayer_.setNextMultimediaURI(strNextURI, strNextData);
				adapter.setCurrentPlayPos(0);
				break;
			}

			if(strNextURI != null) {
			
			   String strNextData =  adapter.getMediaData(nextpos);
			   Log.i("TVMusicPlayer","actionResult: setNextMultimediaURI");
			   tvplayer_.setNextMultimediaURI(strNextURI, strNextData);
			   adapter.setCurrentPlayPos(nextpos);
			}
			
			break;
		}
			
		}
		// Shows the collected tip for the play success and the pause, stop and seek outcomes.
		if(strTipMsg != null) {
			profile.getInstance().showStatusInfo(strTipMsg, mContext);
		}
	}
    
}
