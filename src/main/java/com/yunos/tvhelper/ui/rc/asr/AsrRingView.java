/*
 * Animated ring pair for speech input. Child 0 is a background ring that repeatedly grows from 1x
 * to 2.2x while fading out. Child 1 is a volume ring whose scale follows the input volume, and
 * child 2 is a placeholder whose width sets the volume ring's smallest scale. Both animations are
 * driven by Scrollers that move an offset from 0 to 1000, which computeScroll reads as a 0 to 1
 * fraction, and each invalidate causes computeScroll to run again. The background cycle restarts
 * itself until stopBgRingAnimIf aborts it. A volume that arrives mid-animation is held and played
 * after the current step.
 */
package com.yunos.tvhelper.ui.rc.asr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

public class AsrRingView extends FrameLayout {

    private static final float BG_RING_ANIM_START_SCALE = 1;
    private static final float BG_RING_ANIM_DEST_SCALE = 2.2f;
    /**
     * Milliseconds for one grow-and-fade cycle.
     */
    private static final int BG_RING_ANIM_DURATION = 1500;

    private static final float VOL_RING_ANIM_MAX_SCALE = 1;
    /**
     * Milliseconds per unit of volume change. Going from 20 to 70 takes 50 * 8 = 400 ms.
     */
    private static final int VOL_RING_ANIM_DURATION = 8;

    private boolean mOnFinishInflateCalled;
    private Scroller mBgRingScroller;
    private Scroller mVolRingScroller;
    private ImageView mRingBg;
    private View mRingVol;
    /**
     * Ratio of placeholder width to volume ring width, set in onFinishInflate.
     */
    private float mVolRingMinScale = 0;
    /**
     * mCurVol and mDestVol are the start and end of the volume step in progress, and mNextVol is
     * the latest requested value.
     */
    private int mCurVol;
    private int mDestVol;
    private int mNextVol;

    private String tag() {
        return LogEx.tag(this);
    }

    public AsrRingView(Context context) {
        super(context);
        constructor();
    }

    public AsrRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public AsrRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        mBgRingScroller = new Scroller(LegoApp.ctx(), new AccelerateInterpolator());
        mVolRingScroller = new Scroller(LegoApp.ctx(), new LinearInterpolator());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            mRingBg = (ImageView) getChildAt(0);
            Drawable bgDrawable = mRingBg.getDrawable();
            // Set layout width and height according to mRingBg size at the largest scale
            mRingBg.getLayoutParams().width = Math.round(bgDrawable.getIntrinsicWidth()
                    * BG_RING_ANIM_DEST_SCALE);
            mRingBg.getLayoutParams().height = Math.round(bgDrawable.getIntrinsicHeight()
                    * BG_RING_ANIM_DEST_SCALE);
            // Shows the ring in its start state: scale 1 and fully opaque.
            setPercentForBgRing(0);

            mRingVol = getChildAt(1);
            // measure(0, 0) passes unspecified size specs, which gives natural sizes before any
            // layout pass.
            mRingVol.measure(0, 0);
            View placeholder = getChildAt(2);
            placeholder.measure(0, 0);
            // For example, a 60 px placeholder and a 200 px ring give 0.3, so at volume 0 the ring
            // matches the placeholder.
            mVolRingMinScale = (float) placeholder.getMeasuredWidth() / mRingVol.getMeasuredWidth();
            mRingVol.setScaleX(mVolRingMinScale);
            mRingVol.setScaleY(mVolRingMinScale);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (!mBgRingScroller.isFinished()) {
            if (mBgRingScroller.computeScrollOffset()) {
                // Offset 0 to 1000 divided by 1000 gives the fraction of the cycle.
                float percent = mBgRingScroller.getCurrX() / 1000f;
                invalidate();
                setPercentForBgRing(percent);
            }
            if (mBgRingScroller.isFinished()) {
                // Restarting when a cycle ends makes it loop. After abortAnimation the scroller
                // reports finished, so the outer check skips this branch.
                startBgRingAnim();
            }
        }

        if (!mVolRingScroller.isFinished()) {
            if (mVolRingScroller.computeScrollOffset()) {
                float percent = mVolRingScroller.getCurrX() / 1000f;
                invalidate();
                setPercentForVolRing(percent);
            }
            if (mVolRingScroller.isFinished()) {
                // Plays the latest requested volume. setVolume turns the old destination into the
                // new start.
                setVolume(mNextVol);
            }
        }
    }

    public void startBgRingAnim() {
        mBgRingScroller.startScroll(0, 0, 1000, 0, BG_RING_ANIM_DURATION);
        invalidate();
    }

    public void stopBgRingAnimIf() {
        mBgRingScroller.abortAnimation();
        invalidate();
    }

    /**
     * While a step is running, only mNextVol is updated, so values in between are dropped. For
     * example, from 0, setVolume(40) animates 0 to 40 over 320 ms, and if 10 and then 30 arrive
     * meanwhile, only 40 to 30 runs next, over 80 ms.
     */
    public void setVolume(int vol) {
        mNextVol = vol;
        if (mVolRingScroller.isFinished()) {
            mCurVol = mDestVol;
            mDestVol = mNextVol;
            if (mCurVol != mDestVol) {
                mVolRingScroller.startScroll(0, 0, 1000, 0,
                        Math.abs(mDestVol - mCurVol) * VOL_RING_ANIM_DURATION);
                invalidate();
            }
        }
    }

    private void setPercentForBgRing(float percent) {
        // 1.2 is the destination scale minus the start scale. Percent 0.5 gives scale 1.6 and
        // alpha 0.5, and percent 1 gives scale 2.2 and alpha 0.
        float scale = BG_RING_ANIM_START_SCALE + 1.2f * percent;
        mRingBg.setScaleX(scale);
        mRingBg.setScaleY(scale);
        mRingBg.setAlpha(1 - percent);
    }

    private void setPercentForVolRing(float percent) {
        // Volume is treated as a percentage: 0 gives the smallest scale and 100 gives
        // VOL_RING_ANIM_MAX_SCALE. With a smallest scale of 0.3, volume 50 gives 0.3 + 0.7 * 0.5 =
        // 0.65.
        float volPercent = mCurVol + (mDestVol - mCurVol) * percent;
        float scale = mVolRingMinScale + (VOL_RING_ANIM_MAX_SCALE - mVolRingMinScale) * volPercent
                / 100;
        mRingVol.setScaleX(scale);
        mRingVol.setScaleY(scale);
    }
}
