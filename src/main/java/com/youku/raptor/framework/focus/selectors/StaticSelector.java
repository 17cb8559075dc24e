package com.youku.raptor.framework.focus.selectors;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.youku.raptor.framework.focus.interfaces.ISelector;

import java.util.List;

/**
 * To describe a selector draw as a static object at focus view.
 */
public class StaticSelector implements ISelector {
	
	private static final String TAG = "StaticSelector";
	
	/**
	 * The drawable to draw to display as focus selector.
	 */
	private Drawable mDrawable = null;

	private List<Drawable> mExtraDrawableList;
	
	/**
	 * Whether the selector is visible or not.
	 * The selector will display for default. So set the mIsVisible to true for default.
	 */
	private boolean mIsVisible = true;
	
	/**
	 * Padding rect of the selector drawable.
	 */
	private Rect mPadding = new Rect();

	/**
	 * Drawable rect to draw.
	 */
	private Rect mRect = new Rect();
	
	/**
	 * The alpha of the focus selector.
	 */
	private float mAlpha = 1.0f;
	
	/**
	 * The clip rectangle area. Only the area within the clip area can be displayed on the screen.
	 */
	private Rect mClipRect = new Rect();
	
	/**
	 * To create the static selector with the drawable.
	 * 
	 * @param drawable The drawable to display as the selector. It must not be null.
	 */
	public StaticSelector(Drawable drawable, List<Drawable> extraDrawableList) {
		// A drawable is required here. release() later sets it to null, which is why setRect and
		// draw check for null.
		if (drawable == null) {
			throw new IllegalArgumentException("Construct StaticSelector: drawable mustn't be null.");
		}
		
		mDrawable = drawable;
		mExtraDrawableList = extraDrawableList;
	}
	
	public StaticSelector(Drawable drawable) {
		this(drawable, null);
	}
	
	/**
	 * The bounds are the manual rect grown by the drawable's own padding, plus minus added to each
	 * side. For example, manual (10,10,100,100) with padding 5 gives (5,5,105,105), and minus
	 * (2,2,-2,-2) then gives (7,7,103,103).
	 */
	@Override
	public void setRect(Rect manual, Rect minus) {
		if (mDrawable == null) {
			return;
		}
		
		mRect.set(manual);
		mDrawable.getPadding(mPadding);
		mRect.top -= mPadding.top;
		mRect.left -= mPadding.left;
		mRect.right += mPadding.right;
		mRect.bottom += mPadding.bottom;

		if (minus != null) {
			mRect.top += minus.top;
			mRect.left += minus.left;
			mRect.right += minus.right;
			mRect.bottom += minus.bottom;
		}
		mDrawable.setBounds(mRect);

		// Extra drawables get the manual rect plus their own padding only; minus is not applied.
		// Reusing mRect is fine because setBounds copies the values.
		if(mExtraDrawableList != null && mExtraDrawableList.size() > 0) {
			for(int i=0; i< mExtraDrawableList.size(); i++) {
				mRect.set(manual);
				mExtraDrawableList.get(i).getPadding(mPadding);
				mRect.top -= mPadding.top;
				mRect.left -= mPadding.left;
				mRect.right += mPadding.right;
				mRect.bottom += mPadding.bottom;
				mExtraDrawableList.get(i).setBounds(mRect);
			}
		}
	}

	@Override
	public boolean isAlphaEnabled() {
		// This is always false, whatever mAlpha holds.
		return false;
	}
	
	@Override
	public void setClipRect(Rect rect) {
		// A null rect is ignored and the previous clip is kept.
		if (rect != null) {
			mClipRect.set(rect);
		}
	}
	
	@Override
	public void setVisible(boolean show) {
		mIsVisible = show;
	}

	@Override
	public boolean isVisible() {
		return mIsVisible;
	}
	
	@Override
	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}
	
	@Override
	public float getAlpha() {
		return mAlpha;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!this.mIsVisible) {
			return;
		}
		
		if (mDrawable == null) {
			return;
		}
		
		int saveCount = -1;
		// Clipping happens only for a non-empty clip rect, and the saved count lets exactly that
		// save be undone afterwards.
		if (!mClipRect.isEmpty()) {
			saveCount = canvas.save();
			canvas.clipRect(mClipRect);
		}
		
		// Maps alpha 0..1 to 0..255 with truncation, so 0.5 gives 127. Extra drawables do not get
		// this alpha.
		mDrawable.setAlpha((int) (mAlpha * 255));
		mDrawable.draw(canvas);
		if(mExtraDrawableList != null && mExtraDrawableList.size() > 0) {
			for (int i=0; i< mExtraDrawableList.size(); i++ ) {
				mExtraDrawableList.get(i).draw(canvas);
			}
		}
		if (saveCount >= 0) {
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public void release() {
		// After this call setRect and draw do nothing, but the extra drawable list is still held.
		mDrawable = null;
	}
}
