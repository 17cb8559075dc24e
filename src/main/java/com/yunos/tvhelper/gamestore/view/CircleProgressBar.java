/*
 * Draws a circular progress ring as a background circle in one color with a clockwise arc in
 * another color on top, starting at 12 o'clock. The arc's sweep is set by mProgress relative to
 * mMaxProgress. setProgress either jumps straight to a new value and redraws, or runs a
 * ProgressAnimation. That animation rewrites mProgress frame by frame and invalidates the view, so
 * onDraw always renders the current mProgress.
 */
package com.yunos.tvhelper.gamestore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

public class CircleProgressBar extends android.widget.ProgressBar {

    /**
     * Denominator for the sweep angle; mProgress is not clamped to it, so mProgress above this
     * value draws past a full circle.
     */
    private int mMaxProgress = 100;
    private int mProgress = 0;
    /**
     * Stroke width in pixels; half of it (integer 3 for 7) also insets the oval so the stroke
     * stays inside the view bounds.
     */
    private int mProgressStrokeWidth = 7;
    private boolean mShowLabel = false;

    private RectF mOval = new RectF();
    private Paint mPaint = new Paint();
    private int mBgColor;
    private int mFgColor;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgColor = context.getResources().getColor(R.color.installing_progressbar_bg_color);
        mFgColor = context.getResources().getColor(R.color.installing_progressbar_fg_color);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The ring is fitted to the smaller side and drawn in the top-left square, e.g. a 100x80
        // view uses an 80x80 area.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }

        // 画底部圆参数
        mPaint.setAntiAlias(true);
        mPaint.setColor(mBgColor);
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mProgressStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the stroke from being clipped: with 80 px and stroke
        // 7 the oval spans 3 to 77.
        mOval.left = mProgressStrokeWidth / 2;
        mOval.top = mProgressStrokeWidth / 2;
        mOval.right = width - mProgressStrokeWidth / 2;
        mOval.bottom = height - mProgressStrokeWidth / 2;

        // 画底部圆
        canvas.drawArc(mOval, -90, 360, false, mPaint);
        // 画进度
        mPaint.setColor(mFgColor);
        // Sweep is a float fraction of 360 starting at -90 degrees (top), e.g. progress 25 of 100
        // gives a 90 degree arc ending at 3 o'clock.
        canvas.drawArc(mOval, -90, 360 * ((float) mProgress / mMaxProgress), false, mPaint);

        //画文字
        if (mShowLabel) {
            mPaint.setStrokeWidth(1);

            String pro = "" + mProgress;

            // Label text is a quarter of the ring height, centered horizontally, with the baseline
            // dropped by half the text size so the digits sit roughly centered.
            int textHeight = height / 4;
            mPaint.setTextSize(textHeight);

            int textWidth = (int) mPaint.measureText(pro, 0, pro.length());
            mPaint.setStyle(Paint.Style.FILL);

            //画文字
            canvas.drawText(pro, width / 2 - textWidth / 2, height / 2 + textHeight / 2, mPaint);
        }
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int progress) {
        mMaxProgress = progress;
    }

    /**
     * Returns early when the value is unchanged; otherwise animates or sets mProgress directly and
     * calls invalidate to trigger onDraw.
     */
    public void setProgress(int progress, boolean anim) {
        int current = mProgress;
        if (current == progress) {
            return;
        }
        if (anim) {
            clearAnimation();
            LogEx.d(tag(), String.format("start animation from %d to %d", current, progress));
            ProgressAnimation ani = new ProgressAnimation(current, progress);
            ani.setInterpolator(new AccelerateDecelerateInterpolator());
            // Duration scales so a full 0-to-max change takes 2000 ms, e.g. 20 to 70 with max 100
            // gives 2000/100*50 = 1000 ms.
            long duration = (long)(2000.0 / mMaxProgress * Math.abs(progress - mProgress));
            ani.setDuration(duration);
            startAnimation(ani);
        } else {
            mProgress = progress;
            invalidate();
        }
    }

    private class ProgressAnimation extends Animation {

        private int mFrom;
        private int mTo;

        public ProgressAnimation(int from, int to) {
            mFrom = from;
            mTo = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Integer truncation makes intermediate values step down toward mFrom, and at
            // interpolatedTime 1 the value lands exactly on mTo.
            mProgress = mFrom + (int)((mTo - mFrom) * interpolatedTime);
            invalidate();
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
