/*
 * Styles a text view as a tip bubble and can float it up and down. Both setBgDrawable overloads
 * install a YKTipBgDrawable built from direction, colors and arrow geometry, then set padding
 * around the text. The first uses a fixed corner radius and picks padding by direction, while the
 * second takes both from the caller. Each showAnimation overload starts an endless translationY
 * oscillation around the current offset and keeps no reference to the animator.
 */
package com.youku.resource.widget.tips;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.youku.resource.R;
import com.youku.resource.widget.YKTextView;

public class YKTips extends YKTextView {

    public YKTips(Context context) {
        super(context);
        init(context,null);
    }


    public YKTips(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context,attrs);
    }

    /**
     * Empty override, so the init calls in both constructors do no setup here.
     */
    @Override
    public void init(Context context, AttributeSet atts) {
    }

    public void setBgDrawable(int direction,int bgColor,int borderColor,int arrowWidth,int arrowHeight,int arrowOffset){
        // In this overload the corner radius is fixed to resource_size_6.
        YKTipBgDrawable gradientDrawable =new YKTipBgDrawable(direction,bgColor,borderColor,getResources().getDimensionPixelOffset(R.dimen.resource_size_6),arrowWidth,arrowHeight,arrowOffset);
        // setBackgroundDrawable is the older, deprecated name for the same call on lower API
        // levels.
        if (Build.VERSION.SDK_INT >= 21) {
            this.setBackground(gradientDrawable);
        } else {
            this.setBackgroundDrawable(gradientDrawable);
        }
        // Direction 0 puts the larger resource_size_10 padding at the bottom and resource_size_7
        // at the top, and direction 1 swaps them; any other value leaves the existing padding
        // untouched.
        if (direction == 0){
            setPadding(getResources().getDimensionPixelOffset(R.dimen.resource_size_12),getResources().getDimensionPixelOffset(R.dimen.resource_size_7),getResources().getDimensionPixelOffset(R.dimen.resource_size_12),getResources().getDimensionPixelOffset(R.dimen.resource_size_10));
        }else if (direction == 1){
            setPadding(getResources().getDimensionPixelOffset(R.dimen.resource_size_12),getResources().getDimensionPixelOffset(R.dimen.resource_size_10),getResources().getDimensionPixelOffset(R.dimen.resource_size_12),getResources().getDimensionPixelOffset(R.dimen.resource_size_7));
        }
    }

    /**
     *支持自定义圆角和内边距的YKTipBgDrawable背景
     * @param direction
     * @param fillColor
     * @param strokeColor
     * @param arrowWidth
     * @param arrowHeight
     * @param arrowOffset
     * @param cornerRadius
     * @param paddingLeft
     * @param paddingTop
     * @param paddingRight
     * @param paddingBottom
     */
    public void setBgDrawable(int direction,int fillColor,int strokeColor,int arrowWidth,int arrowHeight,int arrowOffset,int cornerRadius,int paddingLeft, int paddingTop, int paddingRight, int paddingBottom){
        YKTipBgDrawable gradientDrawable =new YKTipBgDrawable(direction,fillColor,strokeColor,cornerRadius,arrowWidth,arrowHeight,arrowOffset);
        if (Build.VERSION.SDK_INT >= 21) {
            this.setBackground(gradientDrawable);
        } else {
            this.setBackgroundDrawable(gradientDrawable);
        }
        // Caller padding replaces the direction-based padding that the other overload would
        // choose.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void showAnimation() {
        // The range is taken from the offset at call time, so calling again mid-animation centers
        // the new swing on wherever the view currently is.
        float translationY = this.getTranslationY();
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", translationY - getResources().getDimensionPixelOffset(R.dimen.resource_size_3), translationY + getResources().getDimensionPixelOffset(R.dimen.resource_size_3));
        // 44 * 90 = 3960 ms per cycle, repeated without end in the default restart mode.
        objectAnimator.setDuration(44*90);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Below API 22 the animator keeps its default interpolator.
        if (Build.VERSION.SDK_INT >= 22) {
            objectAnimator.setInterpolator(new YKTipsInterpolator());
        }
        objectAnimator.start();
    }

    /**
     * 支持不同距离的偏移量
     * @param translationValue
     */
    public void showAnimation(int translationValue) {
        float translationY = this.getTranslationY();
        // A translationValue of 10 swings from 10 px above to 10 px below the starting offset; 0
        // gives a running animation with no movement.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", translationY - translationValue, translationY + translationValue);
        objectAnimator.setDuration(44 * 90);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        if (Build.VERSION.SDK_INT >= 22) {
            objectAnimator.setInterpolator(new YKTipsInterpolator());
        }
        objectAnimator.start();
    }
}
