/*
 * Implements the media-controller player interface for a video projected to a TV. It mirrors a
 * local player's state machine, while the actual playback happens on the TV through
 * TVProjectionPlayer commands whose outcomes arrive asynchronously in actionResult. setTVVideoURI
 * puts it in PREPARING, and the URI result moves it to PREPARED and issues any pending play. Play,
 * pause and synchronization notifications move it between PLAYING and PAUSED, and stop or
 * end-of-track moves it to PLAYBACK_COMPLETED. While it is playing, a one-second poll refreshes
 * the cached duration and position that the controller reads. Seeks are debounced on the shared
 * Handler and then checked against polled positions.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;

public class VideoTVProjectionPlayer implements
        TVMKMediaController.MKMediaPlayerControl, TVProjectionPlayer.TVProjectionPlayerCallBack {
    private static String TAG = "tvhelper";

    private TVMKMediaController mMediaController;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private OnTVProjectionListener mOnTVProjectionListener;
    /**
     * Filled by seekTo before playback starts, and applied once after the first successful play if
     * greater than 0.
     */
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    private TVPlayerObserver mTvPlayerObserver;

    /**
     * Only ERROR, IDLE and PREPARING count as not in playback state, so PREPARED, PLAYING, PAUSED
     * and COMPLETED all accept play, pause and seek commands.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int mCurrentState = STATE_IDLE;
    /**
     * Records the last request from start, pause or completion. It is only read when the URI
     * result arrives, to decide whether to send play then.
     */
    private int mTargetState = STATE_IDLE;

    // variables for TV projection
    private long mTVDuration = 0;
    /**
     * Milliseconds as shown to the controller. During a seek it holds the requested target until a
     * poll confirms that the TV reached it.
     */
    private long mTVCurrentPosition = 0;
    private TVProjectionPlayer mTvplayer = null;
    /**
     * Stays true from seekTo until a matching polled position arrives or the seek fails. While
     * true, polled positions outside the expected range are ignored.
     */
    boolean mInTVSeeking = false;// whether in tv seeking status
    /**
     * Position captured at the first seek of a burst. Further seeks during the same burst keep
     * this value.
     */
    long mBeforeSeekMsc = 0;// the tv position before the seek action
    SeekToRunnable mSeekToRunnable = new SeekToRunnable();
    Handler mHandler;
    Context mContext;

    public interface OnTVProjectionListener{
        public void projectionStatus(boolean status,String projectionStr);
    }

    /**
     * The handler runs both the position poll and the delayed seek, so they execute on its thread.
     */
    VideoTVProjectionPlayer(Context context, Handler handler,
                            TVProjectionPlayer tvPlayer){
        mHandler = handler;
        mTvplayer = tvPlayer;
        mContext = context;
    }

    public void setVideoDuration(String duration){
        // The parsed value is scaled by 1000 to milliseconds, and the position resets to 0 for the
        // new clip.
        mTVDuration = PositionInfo.fromTimeString(duration) * 1000L;
        mTVCurrentPosition = 0;
    }

    public void setMediaController(TVMKMediaController controller) {
        // The previous controller is hidden before the new one is bound to this player.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    /**
     * Binds this player to the current media controller and enables it.
     */
    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(true);
        }
    }

    /**
     * On success the state is PREPARING until actionResult reports SET_MULTIMEDIAURI_ACTION. If the
     * TV player rejects the URI, the state becomes STATE_ERROR and TV mode is turned off again. A
     * null item returns false with no state change.
     */
    public boolean setTVVideoURI(MediaItem itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        String url = itemInfo.getUrl();
        boolean handled = false;
        mTvplayer.setTVMode(true);
        // A true result only means the request was accepted. The real outcome comes later as
        // SET_MULTIMEDIAURI_ACTION in actionResult.
        if (mTvplayer.setMultimediaURI(url, itemInfo, TVProjectionPlayer.MEDIATYPEID_VIDEO)) {
            mCurrentState = STATE_PREPARING;
            mTvplayer.setCallBack(this);
            handled = true;
        } else {
            mCurrentState = STATE_ERROR;
            mTvplayer.setTVMode(false);
            mTvplayer.setCallBack(null);
        }

        return handled;
    }

    public void setOnTVProjectionListener(OnTVProjectionListener listener){
        mOnTVProjectionListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setTVPlayerObserver(TVPlayerObserver observer) {
        mTvPlayerObserver = observer;
    }

    @Override
    public void start() {
        // Before the URI result arrives, this only records the target, and the pending play is
        // issued on SET_MULTIMEDIAURI_ACTION. Any playback state other than PLAYING sends play here.
        if (isInPlaybackState()) {
            if (mCurrentState != STATE_PLAYING) {
                // resume playing
                mTvplayer.play();
            }
        }
        // refresh the pause/play button status
        mMediaController.checkPausePlayBtnStatus();
        // Set on every call, including when play was sent directly, since only the URI result
        // reads it.
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Before the URI result this only changes the target, so a pause issued then cancels a
        // pending start.
        if (isInPlaybackState()) {
            mTvplayer.pause();
        }
        mTargetState = STATE_PAUSED;
    }

    public void stop() {
        // The callback is detached before stopping, so the stop result and later TV notifications
        // no longer reach this player, and its own state is left unchanged.
        if (mTvplayer != null && mTvplayer.isTVMode()) {
            mTvplayer.setCallBack(null);
            mTvplayer.stop();
        }
    }

    @Override
    public int getDuration() {
        return (int) mTVDuration;
    }

    @Override
    public int getCurrentPosition() {
        return (int) mTVCurrentPosition;
    }

    /**
     * Debounces seeks. Each call replaces the pending runnable, so seeks to 10000 and then 20000
     * within 500 ms send only 20000. The cached position jumps to the target at once, so the
     * controller shows it immediately.
     */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            if(!mInTVSeeking){
                mBeforeSeekMsc = mTVCurrentPosition;
            }
            mInTVSeeking = true;
            mTVCurrentPosition = msec;
            mHandler.removeCallbacks(mSeekToRunnable);
            mSeekToRunnable.setMsce(msec);
            // call seek action after 500ms idle time
            mHandler.postDelayed(mSeekToRunnable, 500);
        } else {
            // Outside playback state the seek is deferred until PLAY_ACTION succeeds.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mCurrentState == STATE_PLAYING;
    }

    @Override
    public int getBufferPercentage() {
        // The TV reports no buffering information, so the buffer percentage is always 0.
        return 0;
    }

    private boolean isInPlaybackState() {
        return (mTvplayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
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
     * Any earlier poll is removed before posting, so only one one-second polling loop runs.
     */
    private void doInPlayingStatus(){
        mCurrentState = STATE_PLAYING;
        // refresh the pause/play button status
        mMediaController.checkPausePlayBtnStatus();
        mHandler.removeCallbacks(mGetPositionInfo);
        mHandler.postDelayed(mGetPositionInfo, 1000);
        mMediaController.updatePlayStatus();
    }

    private void doInPauseStatus(){
        mCurrentState = STATE_PAUSED;
        mHandler.removeCallbacks(mGetPositionInfo);
        // refresh the pause/play button status
        mMediaController.checkPausePlayBtnStatus();
    }

    /**
     * Both this and doInFinishStatus stop polling and go through mCompletionListener, which also
     * hides the controller and notifies the outer listener.
     */
    private void doInStopStatus(){
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mHandler.removeCallbacks(mGetPositionInfo);
        mCompletionListener.onCompletion(null);
    }

    private void doInFinishStatus(){
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mHandler.removeCallbacks(mGetPositionInfo);
        mCompletionListener.onCompletion(null);
    }

    @Override
    public void actionResult(int action, boolean success, String detailString, Object result) {
        switch (action) {
            case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION:
                // A failed URI leaves the state at PREPARING, so play, pause and seek stay
                // deferred. Both branches report false with the detail string to the projection
                // listener.
                if (!success) {
                    Log.e(TAG, "SET_MULTIMEDIAURI_ACTION failed :" + detailString);
                    String error = String.valueOf(401);
                    if ((detailString != null) && error.equalsIgnoreCase(detailString)) {
                        if(mOnTVProjectionListener!=null){
                            mOnTVProjectionListener.projectionStatus(false, detailString);
                        }
                        break;
                    } else {
                        if(mOnTVProjectionListener!=null){
                            mOnTVProjectionListener.projectionStatus(false, detailString);
                        }
                        break;
                    }
                }
                Log.d(TAG, "SET_MULTIMEDIAURI_ACTION success");
                // The new clip starts at 0. A start() that arrived while preparing is carried out
                // here.
                mTVCurrentPosition = 0;
                mCurrentState = STATE_PREPARED;

                if (mMediaController != null) {
                    mMediaController.show();
                }
                if (mTargetState == STATE_PLAYING) { // pending play
                    mTvplayer.play();
                }
                break;
            case TVProjectionPlayer.PLAY_ACTION:
                if (!success) {
                    Log.e(TAG, "PLAY_ACTION failed :" + detailString);
                    // Only a failure of the first play after PREPARED is reported as a failed
                    // projection. Later play failures leave the listener uninformed.
                    if (mCurrentState == STATE_PREPARED) {
                        if(mOnTVProjectionListener!=null){
                            mOnTVProjectionListener.projectionStatus(false, detailString);
                        }
                    } else {
                        mContext.getString(R.string.tv_projection_play_error);
                    }
                } else {
                    Log.d(TAG, "PLAY_ACTION success ");
                    if (mCurrentState == STATE_PREPARED) {
                        mContext.getString(R.string.tv_projection_success);
                    }
                    doInPlayingStatus();
                    // The deferred seek runs after the state becomes PLAYING, so it takes the
                    // debounced path instead of being deferred again.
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
                if (!success) {
                    Log.e(TAG, "PAUSE_ACTION failed :" + detailString);
                    mContext.getString(R.string.tv_projection_pause_error);
                } else {
                    Log.d(TAG, "PAUSE_ACTION success ");
                    doInPauseStatus();
                }
                break;
            case TVProjectionPlayer.SEEK_ACTION:
                if (!success) {
                    Log.e(TAG, "SEEK_ACTION failed :" + detailString);
                    mContext.getString(R.string.tv_projection_seek_error);
                    // Clearing the flag lets polled positions overwrite the cached target again.
                    mInTVSeeking = false;// the seek action failed
                }

                break;
            case TVProjectionPlayer.STOP_ACTION:
                // Success changes nothing here, because the TV's new state arrives separately as
                // SYNCHRONIZATION_STATUS.
                if (!success) {// when success, the tv player state changes
                    mContext.getString(R.string.tv_projection_stop_error);
                    Log.e(TAG, "STOP_ACTION failed :" + detailString);
                }
                break;
            case TVProjectionPlayer.GET_POSITIONINFO_ACTION:
                if (success) {
                    if (result instanceof PositionInfo) {
                        PositionInfo info = (PositionInfo) result;
                        try {
                            if (mTvplayer != null) {
                                // If the TV reports no track or a different URI than the one set,
                                // it is no longer playing this clip and is treated as stopped.
                                if ((info.getTrackURI() == null)
                                        || !info.getTrackURI().equals(
                                                mTvplayer.getSetedMultimediaURI())) {
                                    doInStopStatus();
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "GET_POSITIONINFO_ACTION : " + e.toString());
                        }

                        // The TV reports seconds, which are converted to milliseconds to match
                        // getDuration and getCurrentPosition.
                        long duration = info.getTrackDurationSeconds() * 1000L;
                        long currentPosition = info.getTrackElapsedSeconds() * 1000L;

                        // Cached values change only while playing. A zero duration keeps the
                        // previous one, for example the value from setVideoDuration.
                        if (mCurrentState == STATE_PLAYING) {
                            if(duration > 0){
                                mTVDuration = duration;
                            }

                            // Forward: before 30000 and target 60000, a poll of 61000 is accepted,
                            // while a stale 31000 is ignored. Backward: before 60000 and target
                            // 20000, a poll of 25000 is accepted, but 60500 is not.
                            if (mInTVSeeking) {
                                // check the validation of the current position in tv seeking
                                if ((mBeforeSeekMsc <= mTVCurrentPosition)
                                        && (currentPosition > mTVCurrentPosition)) {
                                    // seeked forward and the position moved past the target: seek done
                                    mTVCurrentPosition = currentPosition;
                                    mInTVSeeking = false;
                                } else if ((mBeforeSeekMsc > mTVCurrentPosition)
                                        && (mTVCurrentPosition < currentPosition)
                                        && (currentPosition < mBeforeSeekMsc)) {
                                    // seeked backward and the position lies between the target
                                    // and the previous position: seek done
                                    mTVCurrentPosition = currentPosition;
                                    mInTVSeeking = false;
                                }
                            } else {
                                mTVCurrentPosition = currentPosition;
                            }
                        }

                        // Reaching the reported duration counts as the end of the clip. The break
                        // skips rescheduling, so polling stops.
                        if ((currentPosition >= duration) && (duration > 0)) {
                            mCompletionListener.onCompletion(null);
                            break;
                        }
                    }
                    // keep polling the position while playing
                    if (mCurrentState == STATE_PLAYING) {
                        // Each successful poll schedules the next one while playing, which forms
                        // the one-second loop started by doInPlayingStatus.
                        mHandler.postDelayed(mGetPositionInfo,1000);
                    }
                } else {
                    Log.e(TAG, "GET_POSITIONINFO_ACTION error : " + detailString);
                }

                break;
            case TVProjectionPlayer.SYNCHRONIZATION_STATUS: // tv state change
                if (success) {
                    // For this action the result is expected to be a TransportState. Only STOPPED,
                    // PLAYING and PAUSED_PLAYBACK change the local state, and the others are only
                    // logged.
                    TransportState newState = (TransportState) result;
                    switch (newState) {
                        case STOPPED:
                            Log.d(TAG, "video Syncroniztion status : STOPPED , currentstate: "
                                    + mCurrentState);
                            doInFinishStatus();
                            break;
                        case PLAYING:
                            Log.d(TAG, "video Syncroniztion status : PLAYING ");
                            doInPlayingStatus();
                            break;
                        case PAUSED_PLAYBACK:
                            Log.d(TAG, "video Syncroniztion status : PAUSED_PLAYBACK ");
                            doInPauseStatus();
                            break;
                        case TRANSITIONING:
                            Log.d(TAG, "video Syncroniztion status : TRANSITIONING ");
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
                    }
                } else {
                    Log.e(TAG, "video Syncroniztion status error : " + detailString);
                }
                break;
            case TVProjectionPlayer.PLAY_OCCUPIED:
                // Another sender has taken the TV. Only the observer is told, and the state stays
                // as it is.
                handleTvPlayerOccupy();
                break;
            default:
                break;
        }
    }

    private void handleTvPlayerOccupy() {
        if (mTvPlayerObserver != null) {
            mTvPlayerObserver.onOccupy();
        }
    }

    /**
     * Requests a single position, whose answer arrives as GET_POSITIONINFO_ACTION and re-posts
     * this runnable while playing.
     */
    Runnable mGetPositionInfo = new Runnable() {
        @Override
        public void run() {
            mTvplayer.getPositionInfo();
        }
    };

    /**
     * Carries only the most recently requested position. The playback state is checked again when
     * it runs, since it may have changed during the 500 ms delay.
     */
    class SeekToRunnable implements Runnable {
        int mMsce = 0;

        public void setMsce(int msce) {
            mMsce = msce;
        }

        @Override
        public void run() {
            if(isInPlaybackState()){
                mTvplayer.seek(mMsce);
            }
        }
    }

    /**
     * Setting the target to COMPLETED too means that a later URI result does not auto-play until
     * start() is called again.
     */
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
}
