/*
 * Lays out a list item as a RelativeLayout whose height follows its width: onMeasure keeps the
 * width spec and swaps the height spec for an exact height of width times a fixed ratio, so every
 * item keeps one aspect ratio whatever height its parent offers.
 */
package com.yunos.tvhelper.ui.homemonitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class ListItemView extends RelativeLayout {

	private static float mRatio = 0.6358f;
	private static String TAG = "MyImageView";

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListItemView(Context context) {
		super(context);
	}

	public ListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Log.i(TAG, "widthMeasureSpec " + widthMeasureSpec);

		int imgWidth = MeasureSpec.getSize(widthMeasureSpec);

		// 根据宽度动态计算列表项的高度
		int newHeightSpec = MeasureSpec.makeMeasureSpec(
				Math.round(imgWidth * mRatio), MeasureSpec.EXACTLY);
		// The computed height is passed as EXACTLY, so children are measured against it; a width
		// of 1000 px gives round(635.8) = 636 px.
		super.onMeasure(widthMeasureSpec, newHeightSpec);
	}

}
