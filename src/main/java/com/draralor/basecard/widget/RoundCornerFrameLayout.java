/*
 * A FrameLayout that clips itself and all of its children to a rounded rectangle covering its
 * measured size, with a fixed 4dp corner radius, by clipping the canvas before the children are
 * drawn.
 */
package com.draralor.basecard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.youku.utils.DensityUtils;

public class RoundCornerFrameLayout extends FrameLayout {

	Context mContext;
	public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private Drawable mDrawable ;
	public void setMask(Drawable drawable) {
		mDrawable = drawable;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The radius is converted from dp on every draw, so the corners stay the same physical
		// size across screen densities.
		int radius = DensityUtils.dp2px(mContext, 4);
		Path path = new Path();
		RectF rect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// The clip must be applied before super.dispatchDraw, or the children would draw with
		// square corners.
		canvas.clipPath(path);
		super.dispatchDraw(canvas);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
