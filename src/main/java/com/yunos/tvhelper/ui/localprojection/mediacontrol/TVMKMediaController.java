/*
 * Drives a playback control panel placed inside a view that the caller supplies. attachControlView
 * finds the pause, prev and next buttons, the time labels and a progress bar by id, and
 * setMediaPlayer provides the MKMediaPlayerControl they act on. Progress is shown on a 0–1000
 * scale. A SHOW_PROGRESS message on mHandler refreshes it and reschedules itself about once a
 * second while the panel is showing, the player is playing and no seek drag is under way. Dragging
 * the seek bar seeks the player directly. show and hide toggle the root, the optional head bar and
 * an external progress bar together.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.localprojection.R;

import java.util.Formatter;
import java.util.Locale;

public class TVMKMediaController {
    private MKMediaPlayerControl mPlayer;
    private View mMediaControllerRootView;
    private ProgressBar mProgress;
    private TextView mTvCurrentTime;
    private TextView mTvEndTime;
    /**
     * True when the progress bar sits outside the root view, so show and hide have to toggle its
     * visibility separately.
     */
    private boolean mProgressOutofMediaController = false;
    /**
     * Starts true, so show only does its visibility work after an earlier hide. The first show
     * only refreshes the icon and the progress.
     */
    private boolean mShowing = true;
    private boolean mbAlwaysShow = false;
    /**
     * Set during a seek-bar drag so that setProgress and the refresh loop do not move the thumb
     * under the user's finger.
     */
    private boolean mDragging = false;
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private ImageButton mPauseButton;
    private ImageButton mFfwdButton;
    private ImageButton mRewButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private ImageButton mTVButton;
    private View mHeadInfoBar;
    private Context mContext;

    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * Decides whether initControllerView hides the prev and next buttons. It is true when either
     * listener was given.
     */
    private boolean mListenersSet;
    private View.OnClickListener mNextListener, mPrevListener;
    private View.OnClickListener mOtherButtonListener;


    public TVMKMediaController(Context ctx, boolean useFastForward){
        this.mContext = ctx;
    }

    public void attachControlView(View root) {
        attachControlView(root, null, null);
        // This overload passes no external bar, so any progress bar comes from inside root and is
        // never toggled on its own.
        mProgressOutofMediaController = false;
    }

    public void attachControlView(View root, ProgressBar progress, View headInfo) {
        mMediaControllerRootView = root;
        mProgress = progress;
        mHeadInfoBar = headInfo;

        // initControllerView may clear this again if root holds its own seek bar.
        if (mProgress != null) {
            mProgressOutofMediaController = true;
        }

        makeControllerView();
        // A touch on the panel hides it on ACTION_DOWN. Returning false lets the event carry on to
        // other handlers.
        mMediaControllerRootView.setOnTouchListener(mTouchListener);
    }

    public void setMediaPlayer(MKMediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setAlwaysShow(boolean bAlways) {
        mbAlwaysShow = bAlways;
    }

    protected View makeControllerView() {
        initControllerView(mMediaControllerRootView);
        return mMediaControllerRootView;
    }

    private void initControllerView(View v) {
        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        // By default these are hidden. They will be enabled when
        // setPrevNextListeners() is called
        mNextButton = (ImageButton) v.findViewById(R.id.next);
        if (mNextButton != null && !mListenersSet) {
            mNextButton.setVisibility(View.INVISIBLE);
        }
        mPrevButton = (ImageButton) v.findViewById(R.id.prev);
        if (mPrevButton != null && !mListenersSet) {
            mPrevButton.setVisibility(View.INVISIBLE);
        }
        
        // 如果rootView不内含progressbar，则使用外部的，否则使用内部的
        View playerSeekBar = v.findViewById(R.id.player_seekbar);
        // A seek bar inside root wins over one passed in, which is then dropped.
        if(playerSeekBar == null) {
            if (mProgress != null) {
                mProgressOutofMediaController = true;
            }
        } else {
            mProgress = (ProgressBar)playerSeekBar;
            mProgressOutofMediaController = false;
        }
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // The 1000 scale is shared with setProgress and onProgressChanged: progress is
            // position × 1000 / duration.
            mProgress.setMax(1000);
        }

        mTvCurrentTime = (TextView) v.findViewById(R.id.player_current_time);
        mTvEndTime = (TextView) v.findViewById(R.id.player_end_time);

        this.mFormatBuilder = new StringBuilder();
        this.mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Applies listeners that setPrevNextListeners may have stored before the view was
        // attached.
        installPrevNextListeners();
    }

    public void show() {
        show(sDefaultTimeout);
    }

    private void disableUnsupportedButtons() {
        try {
            if (mPlayer != null) {
                // Buttons are only ever disabled here. setEnabled re-enables them first and then
                // calls this.
                if (mPauseButton != null && !mPlayer.canPause()) {
                    mPauseButton.setEnabled(false);
                }
                if (mRewButton != null && !mPlayer.canSeekBackward()) {
                    mRewButton.setEnabled(false);
                }
                if (mFfwdButton != null && !mPlayer.canSeekForward()) {
                    mFfwdButton.setEnabled(false);
                }
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't
            // disable
            // the buttons.
        }
    }

    public void show(int timeout) {
        if (!mShowing && mMediaControllerRootView != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();
            mMediaControllerRootView.setVisibility(View.VISIBLE);
            if(mHeadInfoBar != null) {
                mHeadInfoBar.setVisibility(View.VISIBLE);
            }
            if(mProgress != null && mProgressOutofMediaController) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mShowing = true;
        }

        updatePausePlay();

        // Starts the refresh loop. It keeps going only while playing and showing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mMediaControllerRootView == null) {
            return;
        }
        if (mbAlwaysShow) {
            return;
        }

        if (mShowing) {
            try {
                // Dropping the pending refresh ends the loop while the panel is hidden.
                mHandler.removeMessages(SHOW_PROGRESS);
                mMediaControllerRootView.setVisibility(View.GONE);
                if(mHeadInfoBar != null) {
                    mHeadInfoBar.setVisibility(View.GONE);
                }
                if(mProgress != null && mProgressOutofMediaController) {
                    mProgress.setVisibility(View.GONE);
                }
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    public void updatePlayStatus() {
        // A single refresh one second later. It restarts the loop if playback is running and the
        // panel is showing.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (mPlayer != null && !mDragging && mShowing && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick to the next whole second of playback, e.g. at
                        // position 2350 ms the delay is 650 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    @SuppressWarnings("unused")
    private String stringForTime(int timeMs) {
        // For example, 3723500 ms gives 3723 s, which is shown as "1:02:03". Leftover milliseconds
        // are dropped.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The builder is shared, so it is cleared to keep the formatter from appending to the last
        // result.
        mFormatBuilder.setLength(0);
        return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
    }

    private int setProgress() {
        // Leaves the views untouched and reports 0.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if(mProgress != null) {
            if (duration > 0) {
                // For example, 30000 of 120000 ms gives 250. The long product keeps 1000 ×
                // position from overflowing an int past about 35.8 minutes. A duration of 0 or
                // less leaves the bar as it was.
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percent (0–100) is scaled by 10 to fit the 1000 maximum.
            mProgress.setSecondaryProgress(percent * 10);
        }
        if (mTvCurrentTime != null) {
            mTvCurrentTime.setText(stringForTime(position));
        }
        if (mTvEndTime != null) {
            mTvEndTime.setText(stringForTime(duration));
        }
        return position;
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mShowing) {
                    hide();
                }
            }
            return false;
        }
    };

    private void updatePausePlay() {
        // Does nothing until a view, a pause button and a player are all present.
        if (mMediaControllerRootView == null || mPauseButton == null || mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.btn_pause_selector);
        } else {
            mPauseButton.setImageResource(R.drawable.btn_play_selector);
        }
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            
            LogEx.i("cdw","mPlayer.isPlaying() to pause");
            mPlayer.pause();
        } else {
            LogEx.i("cdw","mPlayer.isPlaying() to start");
            mPlayer.start();
        }
        updatePausePlay();
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stops the refresh loop for the length of the drag so that it cannot fight the thumb.
            show(3600000);

            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Skips changes made in code, such as those from setProgress. For example, with a
            // duration of 200000 ms, progress 250 seeks to 50000 ms, and this happens on every
            // move, not only on release.
            if (!fromuser || mPlayer == null) {
                return;
            }
            long newposition = (long) mPlayer.getDuration() * progress / 1000;
            mPlayer.seekTo((int) newposition);
            if (mTvCurrentTime != null) {
                mTvCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before setProgress, which would otherwise return early.
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(sDefaultTimeout);
            
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mFfwdButton != null) {
            mFfwdButton.setEnabled(enabled);
        }
        if (mRewButton != null) {
            mRewButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }

        // Buttons for actions the player cannot do are disabled again after the blanket enable.
        disableUnsupportedButtons();
    }

    public void setPrevButtonEnable(boolean enabled) {
        if (mPrevButton != null) {
            // A button with no listener stays disabled whatever is asked.
            mPrevButton.setEnabled(enabled && (mPrevListener != null));
        }
    }

    public void setNextButtonEnable(boolean enabled) {
        if (mNextButton != null) {
            mNextButton.setEnabled(enabled && (mNextListener != null));
        }
    }

    private void installPrevNextListeners() {
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
        }
        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
        }
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        this.mNextListener = next;
        this.mPrevListener = prev;
        this.mListenersSet = next != null || prev != null;
        // If no view is attached yet, initControllerView installs the listeners later.
        if (mMediaControllerRootView != null) {
            installPrevNextListeners();

            if (mNextButton != null) {
                if (mNextListener != null) {
                    mNextButton.setVisibility(View.VISIBLE);
                } else {
                    mNextButton.setVisibility(View.INVISIBLE);
                }
            }
            if (mPrevButton != null) {
                if (mPrevListener != null) {
                    mPrevButton.setVisibility(View.VISIBLE);
                } else {
                    mPrevButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setTVBtnListeners(android.view.View.OnClickListener listener) {
        if (mTVButton != null) {
            mTVButton.setEnabled(true);
            mTVButton.setOnClickListener(listener);
        }
    }

    public void setOtherBtnListeners(View.OnClickListener listener) {
        this.mOtherButtonListener = listener;
    }

    public void checkPausePlayBtnStatus() {
        updatePausePlay();
    }
    
    public void checkProgress() {
        setProgress();
    }

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOtherButtonListener != null) {
                // The extra listener runs before the pause/resume toggle, so it sees the playing
                // state as it was before the click.
                mOtherButtonListener.onClick(v);
            }

            doPauseResume();
            show(sDefaultTimeout);
        }
    };

    public View getControlPanelView(){
        return mMediaControllerRootView;
    }
    
    /**
     * Clears both message types so that no refresh fires after the panel is torn down.
     */
    public void removeHanderMsg(){
        mHandler.removeMessages(FADE_OUT);
        mHandler.removeMessages(SHOW_PROGRESS);
    }
    
    /**
     * The controller treats getDuration, getCurrentPosition and seekTo as milliseconds, and
     * getBufferPercentage as 0 to 100.
     */
    public interface MKMediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }

}
