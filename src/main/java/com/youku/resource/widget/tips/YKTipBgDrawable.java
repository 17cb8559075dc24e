/*
 * Builds the bubble outline as one path: the rounded box, shrunk by the arrow height on the arrow
 * side, merged with a triangle. The path is rebuilt on every bounds change and, if still empty, at
 * draw time; draw fills it and then strokes it with a 1-pixel line. Alpha and colour filters go to
 * both paints so fill and outline stay matched.
 */
package com.youku.resource.widget.tips;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Bubble background of YKTips: a rounded box with an arrow. Direction 0 puts the arrow under the
 * box, direction 1 above it; arrowOffset is the arrow centre's distance from the left edge (a value
 * of 0 or less centres it).
 */
public class YKTipBgDrawable extends Drawable {
    public static final int DIRECTION_DOWN = 0;
    public static final int DIRECTION_UP = 1;

    private final int mDirection;
    private final int mCornerRadius;
    private final int mArrowWidth;
    private final int mArrowHeight;
    private final int mArrowOffset;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public YKTipBgDrawable(int direction, int fillColor, int strokeColor, int cornerRadius, int arrowWidth, int arrowHeight, int arrowOffset) {
        mDirection = direction;
        mCornerRadius = cornerRadius;
        mArrowWidth = arrowWidth;
        mArrowHeight = arrowHeight;
        mArrowOffset = arrowOffset;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(fillColor);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(1);
        mStrokePaint.setColor(strokeColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        buildPath(bounds);
    }

    private void buildPath(Rect b) {
        mPath.reset();
        // Bounds 0,0 to 200,60 with arrow height 10 and direction down give a box from y 0 to 50,
        // and the arrow tip sits at y 60.
        RectF box = new RectF(b);
        if (mDirection == DIRECTION_DOWN) {
            box.bottom -= mArrowHeight;
        } else if (mDirection == DIRECTION_UP) {
            box.top += mArrowHeight;
        }
        mPath.addRoundRect(box, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Any other direction value yields only the rounded box over the full bounds, with no
        // arrow.
        if (mDirection != DIRECTION_DOWN && mDirection != DIRECTION_UP) {
            return;
        }
        // With offset 30 the arrow centre is at left plus 30; with 0 it is at the bounds' centre,
        // 100 for a width of 200.
        float center = mArrowOffset > 0 ? b.left + mArrowOffset : b.centerX();
        float half = mArrowWidth / 2f;
        Path arrow = new Path();
        if (mDirection == DIRECTION_DOWN) {
            arrow.moveTo(center - half, box.bottom);
            arrow.lineTo(center, b.bottom);
            arrow.lineTo(center + half, box.bottom);
        } else {
            arrow.moveTo(center - half, box.top);
            arrow.lineTo(center, b.top);
            arrow.lineTo(center + half, box.top);
        }
        arrow.close();
        // Union merges arrow and box into one outline, so the stroke draws no line across the
        // arrow's base.
        mPath.op(arrow, Path.Op.UNION);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is still empty if draw comes before any onBoundsChange; building it here covers
        // that.
        if (mPath.isEmpty()) {
            buildPath(getBounds());
        }
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mFillPaint.setAlpha(alpha);
        mStrokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFillPaint.setColorFilter(colorFilter);
        mStrokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners and the area beside the arrow stay undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
