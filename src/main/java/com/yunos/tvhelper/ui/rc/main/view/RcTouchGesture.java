/*
 * Displays a gesture hint image for a direction or key and fades it out again. show(dir) maps the
 * id to a drawable and rotation, resets scale and alpha, and cancels any running fade;
 * hide(animate) either drops the view from layout or starts a 600 ms linear Scroller run from 0 to
 * 1000 that computeScroll turns into shrinking and fading. mIsShow lets an animated hide start
 * only after a show.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.rc.R;

public class RcTouchGesture extends AppCompatImageView {

    private static final int ANIM_DURATION = 600;

    /**
     * Linear timer, so the animation ratio grows evenly with elapsed time.
     */
    private Scroller mScroller = new Scroller(LegoApp.ctx(), new LinearInterpolator());
    private boolean mOnFinishInflateCalled;
    private boolean mIsShow;

    private String tag() {
        return LogEx.tag(this);
    }

    public RcTouchGesture(Context context) {
        super(context);
        constructor();
    }

    public RcTouchGesture(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcTouchGesture(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        this.setScaleType(ImageView.ScaleType.CENTER);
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

        if (mScroller.isFinished()) {
            return;
        }

        if (mScroller.computeScrollOffset()) {
            float ratio = (float) mScroller.getCurrX() / 1000.f;
            invalidate();

            ratio = 1.f - ratio; // [0, 1]
            // Example: 300 ms into the 600 ms run x is 500 and the inverted ratio 0.5, so scale
            // 0.9 and alpha 0.5; the last frame reaches scale 0.8 and alpha 0.
            float scale = 0.8f + 0.2f * ratio; // [0.8, 1]
            this.setScaleX(scale);
            this.setScaleY(scale);
            this.setAlpha(ratio);
        }
    }

    /**
     * dir is compared against both attribute ids (the four directions and the key-wheel back
     * state) and view ids (the back, menu and home keys).
     */
    public void show(int dir) {
        int resId = 0, rotate = 0;

        if (R.attr.state_5way_pressed_up == dir) {
            resId = R.mipmap.rc_gesture_up;
        }
        else if (R.attr.state_5way_pressed_right == dir) {
            // Right, down and left reuse the up-arrow image turned clockwise by 90, 180 and 270
            // degrees.
            resId = R.mipmap.rc_gesture_up;
            rotate = 90;
        }
        else if (R.attr.state_5way_pressed_down == dir) {
            resId = R.mipmap.rc_gesture_up;
            rotate = 180;
        }
        else if (R.attr.state_5way_pressed_left == dir) {
            resId = R.mipmap.rc_gesture_up;
            rotate = 270;
        }
        else if ((R.id.rc_key_back == dir) || (R.attr.state_keywheel_back == dir)) {
            resId = R.mipmap.rc_gesture_back;
        }
        else if (R.id.rc_key_menu == dir) {
            resId = R.mipmap.rc_gesture_menu;
        }
        else if (R.id.rc_key_home == dir) {
            resId = R.mipmap.rc_gesture_home;
        }
        else {
            AssertEx.logic("invalid gesture id", false);
            resId = -1;
        }

        setImageResource(resId);
        // Rotation is set on every call, so a non-direction image resets any rotation left from an
        // earlier arrow.
        setRotation(rotate);
        setVisibility(VISIBLE);

        setAlpha(1.f);
        setScaleX(1.f);
        setScaleY(1.f);

        // Cancels a fade left from an earlier hide so it can't dim the newly shown hint.
        mScroller.forceFinished(true);
        invalidate();

        mIsShow = true;
    }

    public void hide(boolean animate) {
        // An animated hide leaves the view VISIBLE at alpha 0 when it ends, while the non-animated
        // branch sets GONE.
        if (animate) {
            // Without a prior show there is nothing to fade, so no animation starts.
            if (mIsShow) {
                mScroller.startScroll(0, 0, 1000, 0, ANIM_DURATION);
                invalidate();
            }
        }
        else {
            setVisibility(GONE);
        }

        mIsShow = false;
    }

} // class RcTouchGesture
