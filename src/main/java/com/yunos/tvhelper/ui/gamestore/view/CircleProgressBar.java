/*
 * Draws a ring-shaped progress indicator. A full background circle is drawn first, then a
 * foreground arc starting at the top whose sweep is mProgress / mMaxProgress of 360 degrees, plus
 * an optional centered number. setProgress either jumps straight to the value and redraws, or
 * starts a ProgressAnimation. That animation rewrites mProgress on every frame and invalidates, so
 * onDraw reads the current animated value. Colors are loaded from resources in the constructor;
 * the stroke width and the label flag keep their field values.
 */
package com.yunos.tvhelper.ui.gamestore.view;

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
import com.yunos.tvhelper.ui.gamestore.R;

public class CircleProgressBar extends View {
    private int mMaxProgress = 100;
    private int mProgress = 0;
    private int mBgColor;
    private int mFgColor;
    /**
     * Stroke width in pixels. Half of it is used as an inset for the oval, so the stroke stays
     * inside the view's edges.
     */
    private int mProgressStrokeWidth = 7;
    private boolean mShowLabel = false;
    private RectF mOval = new RectF();
    private Paint mPaint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgColor = context.getResources().getColor(R.color.installing_progressbar_bg_color);
        mFgColor = context.getResources().getColor(R.color.installing_progressbar_fg_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A non-square view draws in the top-left square sized by its smaller side; for example, a
        // 120x80 view draws an 80x80 ring.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }

        mPaint.setAntiAlias(true);
        mPaint.setColor(mBgColor);

        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mProgressStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Integer division: a stroke width of 7 gives an inset of 3.
        mOval.left = mProgressStrokeWidth / 2;
        mOval.top = mProgressStrokeWidth / 2;
        mOval.right = width - mProgressStrokeWidth / 2;
        mOval.bottom = height - mProgressStrokeWidth / 2;
        // A start angle of -90 is the top of the circle, and positive sweeps run clockwise.
        canvas.drawArc(mOval, -90, 360, false, mPaint);
        mPaint.setColor(mFgColor);
        // For example, progress 25 of 100 gives a 90-degree sweep, a quarter of the ring.
        canvas.drawArc(mOval, -90, ((float) mProgress / mMaxProgress) * 360, false, mPaint);

        if (mShowLabel) {
            mPaint.setStrokeWidth(1);
            String text = "" + mProgress;
            // The text size is a quarter of the side. The baseline is placed half the text size
            // below the center, which roughly centers the digits vertically.
            int textHeight = height / 4;
            mPaint.setTextSize(textHeight);
            int len = (int) mPaint.measureText(text, 0, text.length());
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, width / 2 - len / 2, height / 2 + textHeight / 2, mPaint);
        }
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
    }

    public void setProgress(final int value, final boolean animation) {
        int cur = mProgress;
        int dst = value;
        // Equal values return early, so no zero-length animation is started.
        if (cur == dst)
            return;
        if (animation) {
            // Stops any running animation; the new one starts from whatever mProgress had reached.
            clearAnimation();
            LogEx.d(tag(), String.format("start animation from %d to %d", cur, dst));
            ProgressAnimation animate = new ProgressAnimation(cur, dst);
            animate.setInterpolator(new AccelerateDecelerateInterpolator());
            // Duration scales with distance, at 2 seconds for the whole range; for example, going
            // from 30 to 80 out of 100 takes 1000 ms.
            long duration = (long) (2000.0 / mMaxProgress * Math.abs(dst - mProgress));
            animate.setDuration(duration);
            startAnimation(animate);
        } else {
            mProgress = value;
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
        protected void applyTransformation(float dt, Transformation t) {
            // dt runs from 0 to 1 after the interpolator is applied, and the cast truncates; for
            // example, going from 0 to 100 at dt 0.555 gives 55.
            mProgress = mFrom + (int) ((mTo - mFrom) * dt);
            invalidate();
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
