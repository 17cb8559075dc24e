/*
 * Shows the remote-control touch cursor image and hides it either at once or through a click or
 * fade-out animation. A Scroller serves only as a clock: an animated hide runs its x from 0 to
 * 1000 over ANIM_DURATION milliseconds, and computeScroll turns each frame's position into scale
 * and alpha. mIsShow stops the animated hides from restarting a running animation, and show() or
 * hide() cancel any animation before setting the final look.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.rc.R;

public class RcTouchCursor extends AppCompatImageView {

    private static final int ANIM_DURATION = 500;

    /**
     * Decelerating timer for the hide animations; its x value is not used as a scroll offset, only
     * divided by 1000 into a ratio.
     */
    private Scroller mScroller = new Scroller(LegoApp.ctx(), new DecelerateInterpolator());
    private boolean mOnFinishInflateCalled;
    private boolean mIsShow = true;
    /**
     * Selects which hide animation computeScroll applies; it is set just before the scroller
     * starts.
     */
    private CursorAnim mCursorAnim;

    private enum CursorAnim {
        CLICK,
        FADEOUT
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public RcTouchCursor(Context context) {
        super(context);
        constructor();
    }

    public RcTouchCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcTouchCursor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        this.setScaleType(ImageView.ScaleType.CENTER);
        setImageResource(R.mipmap.ic_rc_cursor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Returns early when no hide animation is running, so draws caused by other invalidations
        // leave scale and alpha alone.
        if (mScroller.isFinished()) {
            return;
        }

        if (mScroller.computeScrollOffset()) {
            float ratio = (float) mScroller.getCurrX() / 1000.f;
            // Invalidating schedules another draw, which calls computeScroll again for the next
            // frame until the scroller finishes; the final frame gets x 1000, so both animations
            // end at alpha 0.
            invalidate();

            if (CursorAnim.CLICK == mCursorAnim) {
                ratio = 1.f - ratio; // [0, 1]
                // Example: at x 500 the inverted ratio is 0.5, giving scale 0.65 and alpha 0.5;
                // the cursor shrinks toward 30% while vanishing.
                float scale = 0.3f + 0.7f * ratio; // [0.3, 1]
                this.setScaleX(scale);
                this.setScaleY(scale);
                this.setAlpha(ratio);
            }
            else if (CursorAnim.FADEOUT == mCursorAnim) {
                this.setScaleX(1);
                this.setScaleY(1);
                this.setAlpha(1.f - ratio);
            }
            else {
                AssertEx.logic("invalid cursor animation:" + mCursorAnim, false);
            }
        }
    }

    public void show() {
        if (!mIsShow) {
            mIsShow = true;
            this.setScaleX(1);
            this.setScaleY(1);
            this.setAlpha(1);
            // Stopping the scroller keeps a running hide animation from overwriting the values
            // just restored.
            mScroller.forceFinished(true);
            invalidate();
        }
    }

    public void hide() {
        // Unlike show and the animated hides, this runs even when the cursor is already hidden.
        mIsShow = false;
        this.setAlpha(0);
        mScroller.forceFinished(true);
        invalidate();
    }

    public void hideWithClickAnim() {
        // Only from the shown state; mIsShow is cleared at once, so a second call during the
        // animation doesn't restart it.
        if (mIsShow) {
            mIsShow = false;
            mCursorAnim = CursorAnim.CLICK;
            mScroller.startScroll(0, 0, 1000, 0, ANIM_DURATION);
            invalidate();
        }
    }

    public void hideWithFadeoutAnim() {
        if (mIsShow) {
            mIsShow = false;
            mCursorAnim = CursorAnim.FADEOUT;
            mScroller.startScroll(0, 0, 1000, 0, ANIM_DURATION);
            invalidate();
        }
    }

} // class RcTouchCursor
