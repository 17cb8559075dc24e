/*
 * Draws a pill-shaped track and a fill whose width follows an integer percentage; setProgress
 * clamps the value and triggers a redraw only when it changes.
 */
package com.youku.resource.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.youku.resource.R;

/**
 * Horizontal rounded bar filled to the progress in percent (clamped to 0..100).
 */
public class DownloadProgressBar extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused in every draw so onDraw allocates nothing.
     */
    private final RectF mRect = new RectF();
    private int mProgress;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(context.getResources().getColor(R.color.tvlib_progress_track));
        mFillPaint.setColor(context.getResources().getColor(R.color.tvlib_progress_fill));
    }

    public void setProgress(int progress) {
        // Clamping maps 150 to 100 and -5 to 0.
        int value = Math.max(0, Math.min(100, progress));
        if (value != mProgress) {
            mProgress = value;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as corner radius gives fully round ends.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        if (mProgress > 0) {
            // Fill width scales with progress: width 300 and progress 40 give a fill ending at
            // 120; at 0 the fill is skipped.
            mRect.right = getWidth() * mProgress / 100f;
            canvas.drawRoundRect(mRect, radius, radius, mFillPaint);
        }
    }
}
