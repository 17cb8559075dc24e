/*
 * Draws the gradient first, then fills a rounded rectangle inset by strokeWidth on every side with
 * one configured color on top of it.
 */
package com.youku.resource.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * 在渐变背景上覆盖一层向内缩进描边宽度的圆角矩形,使渐变只在边缘露出.
 */
public class StrokeGradientDrawable extends GradientDrawable {
    private Paint paint = new Paint();
    /**
     * 描边宽度
     */
    private float strokeWidth;
    private float[] radiusArray;

    public StrokeGradientDrawable(Orientation orientation, int[] colors,
                                  float radius, int strokeWidth) {
        super(orientation, colors);
        this.strokeWidth = strokeWidth;
        // Path.addRoundRect reads eight values, an x and a y radius for each of the four corners,
        // so repeating one radius gives equal circular corners.
        radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        paint.setColor(ColorConfigureManager.getInstance().getColorIntWithAlpha("ykn_elevatedPrimaryBackground",0));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Path p = new Path();
        // The inset uses the canvas size, not the drawable bounds: a 100x40 canvas with stroke 2
        // gives the rectangle (2, 2, 98, 38).
        p.addRoundRect(new RectF(strokeWidth, strokeWidth, canvas.getWidth() - strokeWidth, canvas.getHeight() - strokeWidth), radiusArray, Path.Direction.CW);
        canvas.drawPath(p, paint);
    }
}
