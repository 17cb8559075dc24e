/*
 * Shows a full-screen voice-input overlay on top of the current activity and keeps it in step with
 * an AsrController. showAsrControlView attaches the overlay, picks a starting tip and asks the
 * controller to start talking. The controller's callbacks then drive the visuals: onStartRecording
 * starts the cycle and wave animations, onUpdateVolume feeds the wave, and onStopRecording resets
 * or tears down. mIsRunning gates the tip rotation, while isRecording(), read from the controller,
 * gates the wave loop. setASRController must be called first, or starting does nothing.
 */
package com.yunos.tvhelper.asr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yunos.tvhelper.R;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;
import com.yunos.tvhelper.usertrack.UiUserTracker;

public class AsrViewController {

    private static String TAG = AsrViewController.class.getSimpleName();

    private Activity mParentActivity = null;
    private LayoutInflater mLayoutInflater = null;
    private View mAsrControlView = null;
    private AsrController mAsrController = null;
    private boolean mIsRunning = false;

    /**
     * Returning true consumes every touch on the full-screen overlay, so taps do not fall through
     * to the activity's views underneath.
     */
    View.OnTouchListener mTouchListerner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private ImageView mVolumeCycleImage;
    private AnimationSet mVolumeCycleImageAnimation;
    private int mCurrentVolume;
    private float mVolumeScale;
    private int mVolumeButtonOriginalSize;
    private int mVolumeViewOriginalSize;

    private ImageView mVolumeBackgroundImage;
    private ImageView mRingButton;

    private TextView mMentionContentText;
    /**
     * The tip array must hold at least this many entries, because indices up to 15 are read from
     * it.
     */
    private static int TIPS_NUMBER = 16;
    private int mCurTipIndex;
    private String[] commandTipsStringArray;
    private  ImageView mVoiceFakeButton;

    private Handler mHandler;
    // Rotates through the command tips every four seconds while recording.
    private Runnable tipsChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Once mIsRunning is false the runnable does not post itself again, so the chain ends
            // at its next tick.
            if (mIsRunning) {
                mCurTipIndex++;
                // Wraps from the last index back to the first; for example 15 becomes 16, which
                // resets to 0.
                if (mCurTipIndex >= TIPS_NUMBER) {
                    mCurTipIndex = 0;
                }
                String tip = commandTipsStringArray[mCurTipIndex];

                mMentionContentText.setText(tip);
                mHandler.postDelayed(this, 4000);
            }
        }
    };

    public void tryStopRecording() {
        if (isRecording()) {
            stopRecording(true);
        }
    }

    public void tryStartRecording() {

        // The click is counted on every call, even when recording is already in progress.
        UiUserTracker.onButtonClick("ASRClickCount");
        if (!isRecording()) {
            startRecording();
        }
    }

    /**
     * The overlay is inflated with no parent, so it stays detached until addAsrControlView. The
     * Handler is bound to the looper of the thread that builds this object.
     */
    public AsrViewController(Activity activity) {
        mParentActivity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAsrControlView = mLayoutInflater.inflate(R.layout.asr_control_view, null);
        mAsrControlView.setOnTouchListener(mTouchListerner);
        mVolumeCycleImage = (ImageView) mAsrControlView.findViewById(R.id.asr_volume_image_cycle);
        mVolumeBackgroundImage = (ImageView) mAsrControlView.findViewById(R.id.asr_volume_image_bg);
        mRingButton = (ImageView) mAsrControlView.findViewById(R.id.btn_volume_image_ring);
        commandTipsStringArray = mParentActivity.getResources().getStringArray(R.array.asr_mention_item_list);
        mMentionContentText = (TextView) mAsrControlView.findViewById(R.id.asr_mention_text_content);
        mVoiceFakeButton = (ImageView) mAsrControlView.findViewById(R.id.asr_volume_fake_button);
        mVoiceFakeButton.setVisibility(View.INVISIBLE);
        mHandler = new Handler();
    }

    /**
     * Reloads the tips from the new activity's resources; a null activity keeps the previous tips.
     */
    public void updateParentActivity(Activity activity) {
        mParentActivity = activity;
        if (mParentActivity != null) {
            commandTipsStringArray = mParentActivity.getResources().getStringArray(R.array.asr_mention_item_list);
        }
    }

    public void setASRController(AsrController asrController) {
        mAsrController = asrController;
    }

    /**
     * mIsRunning only becomes true when a controller is present, so without one the tip rotation
     * stops at its first tick.
     */
    public void startRecording() {
        if (mAsrController != null) {
            mAsrController.startTalk();
            mIsRunning = true;
        }
    }

    public void showAsrControlView(Point voiceBtnPoint) {
        // The overlay and fake button are attached only once; later calls just reset the tip and
        // restart recording. The button is centred horizontally, voiceBtnPoint.y pixels below the
        // top.
        if(!isAsrControlViewVisible()) {
            setViewBackground();
            addAsrControlView();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.setMargins(0, voiceBtnPoint.y, 0, 0);
            mVoiceFakeButton.setLayoutParams(lp);
            mVoiceFakeButton.setVisibility(View.VISIBLE);
        }

        java.util.Random rand = new java.util.Random();
        // nextInt(15) yields 0 to 14, so the last tip is never the first shown, though the
        // rotation can reach it.
        mCurTipIndex =  rand.nextInt(TIPS_NUMBER - 1);

        String tip = commandTipsStringArray[mCurTipIndex];

        mMentionContentText.setText(tip);
        // Volume visuals stay hidden until the controller reports via onStartRecording that
        // recording began.
        mVolumeBackgroundImage.setVisibility(View.GONE);
        mVolumeCycleImage.setVisibility(View.GONE);
        onUpdateVolume(0);
        tryStartRecording();
        mHandler.postDelayed(tipsChangeRunnable, 4000);
    }

    /**
     * measure(0, 0) uses unspecified specs, so each image reports its natural size. The starting
     * scale makes the background match the ring button: a 100 px button over a 200 px background
     * gives 0.5. The sizes must be read before the wave starts, since each step divides by them.
     */
    public void onStartRecording() {
        mVolumeBackgroundImage.setVisibility(View.VISIBLE);
        startVolumeCycleAnimation();
        mRingButton.measure(0, 0);
        mVolumeBackgroundImage.measure(0, 0);
        mVolumeViewOriginalSize = mVolumeBackgroundImage.getMeasuredWidth();
        mVolumeButtonOriginalSize = mRingButton.getMeasuredWidth();
        mVolumeScale = (float)mVolumeButtonOriginalSize/mVolumeViewOriginalSize;
        startVoiceVolumeWaveAnimation();
    }

    /**
     * The pending tip runnable is not removed here; clearing mIsRunning makes it stop on its next
     * run.
     */
    public void stopRecording(boolean clearView) {
        if (mAsrController != null) {
            mAsrController.stopTalk();
        }
        if (clearView) {
            clearAsrControlView();
        }
        mIsRunning = false;
    }

    /**
     * Recording and the overlay are cleared before leaving, and no new activity is started when
     * the parent already is the remote control screen.
     */
    public void jumpToRemoteControlActivity() {
        stopRecording(true);
        if(!(mParentActivity instanceof RemoteControlActivity)) {
            Intent newActivityIntent = new Intent(mParentActivity, RemoteControlActivity.class);
            mParentActivity.startActivity(newActivityIntent);
        }
    }

    /**
     * This reflects the controller's state, not mIsRunning, and is what the wave loop checks.
     */
    public boolean isRecording() {
        return (mAsrController!= null)? mAsrController.isRecordingStarted(): false;
    }

    public void onStopRecording(boolean isDisconnect) {
        // A disconnect tears everything down and cancels the pending tip change. Otherwise the
        // overlay stays up, with only the volume visuals hidden and the volume reset to 0.
        if (isDisconnect) {
            clearAsrControlView();
            mIsRunning = false;
            mHandler.removeCallbacks(tipsChangeRunnable);
        } else {
            mVolumeBackgroundImage.setVisibility(View.GONE);
            stopVolumeCycleAnimation();
            onUpdateVolume(0);
        }

    }

    public void onRecognizeStarted() {}

    public void onRecognizeStopped() {}


    /**
     * addContentView layers the overlay above the existing content at full size; the page tracking
     * here pairs with onPausePage in clearAsrControlView.
     */
    private void addAsrControlView() {
        Log.d(TAG, "addAsrControlView....");
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mParentActivity.addContentView(mAsrControlView, lay);
        UiUserTracker.onResumePage("ASR");
    }

    private void startVolumeCycleAnimation() {
        // The set is built once and reused until stopVolumeCycleAnimation discards it; startNow
        // makes it begin at once instead of on the next draw.
        if (mVolumeCycleImageAnimation == null) {
            mVolumeCycleImageAnimation =  new AnimationSet(true);
            Animation animation = AnimationUtils.loadAnimation(mParentActivity, R.anim.asr_cycle_scale);
            mVolumeCycleImageAnimation.addAnimation(animation);
            animation = AnimationUtils.loadAnimation(mParentActivity, R.anim.asr_cycle_alpha);
            mVolumeCycleImageAnimation.addAnimation(animation);
            mVolumeCycleImageAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the ring when the animation ends, so it only shows while it runs.
                    mVolumeCycleImage.setVisibility(View.GONE);
                }
            });
            mVolumeCycleImageAnimation.startNow();
        }

        mVolumeCycleImage.setVisibility(View.VISIBLE);
        mVolumeCycleImage.setAnimation(mVolumeCycleImageAnimation);
    }

    private void stopVolumeCycleAnimation() {
        if (mVolumeCycleImageAnimation != null) {
            mVolumeCycleImageAnimation.cancel();
            // Dropping the reference makes the next start build and start a fresh set.
            mVolumeCycleImageAnimation = null;
            mVolumeCycleImage.setAnimation(null);
            mVolumeCycleImage.setVisibility(View.GONE);
        }
    }
    private void clearAsrControlView() {
        UiUserTracker.onPausePage("ASR");
        mVolumeCycleImage.setAnimation(null);

        // A null parent means the overlay is not attached; the view is then left alone, though the
        // page pause is still tracked.
        ViewGroup vg = (ViewGroup) ((ViewGroup)mAsrControlView).getParent();
        Log.d(TAG, "clearAsrControlView....vg:" + vg);

        if (vg != null) {
            vg.removeView(mAsrControlView);
        }
    }
    /**
     * "Visible" here means attached to a parent, not the View visibility flag.
     */
    public boolean isAsrControlViewVisible() {
        ViewGroup vg = (ViewGroup) ((ViewGroup)mAsrControlView).getParent();
        return (vg != null);
    }
    /**
     * Only stores the value; the next wave step reads it.
     */
    public void onUpdateVolume(int volume) {
        mCurrentVolume = volume;
        Log.d(TAG, "startVoiceVolumeWaveAnimation: onUpdateVolume mCurrentVolume:" + mCurrentVolume);
    }
    /**
     * Volume used by the previous wave step, kept to detect a falling volume.
     */
    private int mLastVolume;
    // Scales the background to the current volume; restarts itself while recording.
    private void startVoiceVolumeWaveAnimation() {
        float scale;
        Log.d(TAG, "startVoiceVolumeWaveAnimation: mCurrentVolume:" + mCurrentVolume + ", mLastVolume:" + mLastVolume);
        // A falling volume drops by an extra 10 so the wave shrinks faster; last 40 and current 35
        // give 25, clamped at 0.
        if (mCurrentVolume < mLastVolume) mCurrentVolume -= 10;
        if (mCurrentVolume < 0) mCurrentVolume = 0;
        // Volume is added to the button size in pixels; with a 100 px button and a 200 px
        // background, volume 20 gives 0.6 and volume 0 gives 0.5, the resting size.
        scale = (float)(mCurrentVolume + mVolumeButtonOriginalSize) / mVolumeViewOriginalSize;
        mLastVolume = mCurrentVolume;

        ScaleAnimation waveScaleAnimation =
                new ScaleAnimation(mVolumeScale, scale, mVolumeScale, scale,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Log.d(TAG, "startVoiceVolumeWaveAnimation: scale:" + scale + ", mVolumeScale:" + mVolumeScale);
        // The next step starts from this end scale, so successive steps join without jumps.
        mVolumeScale = scale;
        waveScaleAnimation.setInterpolator(new AccelerateInterpolator());
        waveScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Each step schedules the next from its end callback, so at 200 ms per step the
                // volume is sampled about five times a second until recording stops.
                if (isRecording()) {
                    startVoiceVolumeWaveAnimation();
                }
            }
        });

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(waveScaleAnimation);

        // The set's duration is applied to its child, so each step lasts 200 ms.
        animationSet.setDuration(200);
        mVolumeBackgroundImage.startAnimation(animationSet);
    }

    private View getRootView(Activity context) {
        return context.getWindow().findViewById(android.R.id.content);
    }
    private void setViewBackground() {
    }
}
