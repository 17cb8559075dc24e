/*
 * Static helpers for short view animations. fadeIn and fadeOut use a view AlphaAnimation,
 * fadeInOut chains a fade-in into a default-length fade-out, the crossfades use
 * ViewPropertyAnimator on two views, and Translate moves a view with a TranslateAnimation. Fades
 * set visibility first and let the animation show the change, while the crossfades set the
 * outgoing view to GONE when its animator ends. A null view is skipped everywhere except outView
 * in the crossfades.
 */
package com.yunos.tv.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

@SuppressLint("NewApi")
public class AnimUtils {

    /**
     * Default duration in milliseconds, also used for the fade-out half of fadeInOut.
     */
    public final static int TIME_FADE = 300;

    public static final void fadeIn(View v) {
        fadeIn(v, TIME_FADE);
    }

    public static final void fadeIn(View v, int time) {
        if (v != null) {
            AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
            inAnimation.setDuration(time);
            inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // The repeat count stays at its default of 0, so the animation plays once whatever the
            // repeat mode is.
            inAnimation.setRepeatMode(Animation.INFINITE);
            // Set visible before starting; since alpha begins at 0, the view does not flash at
            // full opacity.
            v.setVisibility(View.VISIBLE);
            v.startAnimation(inAnimation);
        }
    }

    public static final void fadeOut(View v) {
        fadeOut(v, TIME_FADE);
    }

    public static final void fadeOut(View v, int time) {
        if (v != null) {
            AlphaAnimation outAnimation = new AlphaAnimation(1, 0);
            outAnimation.setDuration(time);
            // The parent still draws a child that has a running view animation even when it is
            // INVISIBLE, so the fade is seen and the view stays hidden afterwards.
            v.setVisibility(View.INVISIBLE);
            outAnimation.setRepeatMode(Animation.INFINITE);
            outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            v.startAnimation(outAnimation);
        }
    }

    public static final void fadeInOut(final View v, int time) {
        if (v != null) {
            AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
            inAnimation.setDuration(time);
            inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            inAnimation.setRepeatMode(Animation.INFINITE);
            v.setVisibility(View.VISIBLE);
            v.startAnimation(inAnimation);
            // The listener fires at the end of the fade-in, and fadeOut(v) then uses TIME_FADE,
            // not the time argument.
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fadeOut(v);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Fades inView from 0 to 1 with deceleration while outView fades to 0 with acceleration and
     * becomes GONE at the end. setListener(null) clears any listener left on the view's reused
     * animator by an earlier animate() call.
     */
    private static void crossfade(View inView, final View outView, int inTime, int outTime) {
        if (inView != null) {
            inView.setAlpha(0f);
            inView.setVisibility(View.VISIBLE);
            inView.animate().alpha(1f).setDuration(inTime).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
        }

        // outView must not be null, since it is used without a check.
        outView.animate().alpha(0f).setDuration(outTime).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                outView.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * 淡出淡入放大
     */
    public static void crossfadeZoomIn(View inView, final View outView, int inTime, int outTime, float scale) {
        if (inView != null) {
            inView.setAlpha(0f);
            inView.setVisibility(View.VISIBLE);
            inView.animate().alpha(1f).setDuration(inTime).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
        }

        // scaleXBy adds to the current scale: with scale 0.2 a view at 1.0 grows to 1.2 while
        // fading. Scale and alpha are not reset after GONE, so a view shown again keeps alpha 0
        // and the larger scale.
        outView.animate().alpha(0f).scaleXBy(scale).scaleYBy(scale).setDuration(outTime).setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        outView.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * 平移动画
     *
     * @param view    要作动画的视图
     * @param time    动画周期
     * @param fromXPos 动画开始X轴位置
     * @param toXPos   动画结束X轴位置
     * @param fromYPos 动画开始Y轴位置
     * @param toYPos   动画结束Y轴位置
     */
    public static final void Translate(View view, int time, float fromXPos, float toXPos, float fromYPos, float toYPos) {
        if (view != null) {
            TranslateAnimation anim = new TranslateAnimation(fromXPos, toXPos, fromYPos, toYPos);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(time);
            // Keeps the final offset drawn after the animation ends. The layout position does not
            // change, so touch and focus bounds stay at the starting place.
            anim.setFillAfter(true);
            view.startAnimation(anim);
        }
    }

}
