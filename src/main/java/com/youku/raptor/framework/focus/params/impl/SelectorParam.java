package com.youku.raptor.framework.focus.params.impl;

import android.graphics.Rect;

/**
 * To describe selector param for focus.
 */
public class SelectorParam {
	
	/**
	 * Never null. The setters copy values into this instance.
	 */
	private Rect mManualPaddingRect = new Rect();

	/**
	 * Flag indicate the selector drawable should be at the bottom or not.
	 * It is not at the bottom for default.
	 */
	private boolean mAtBottom = false;
	
	/**
	 * To initial params;
	 */
	public SelectorParam() {
		
	}

	/**
	 * mAtBottom and the manual padding rect are copied; the copy keeps its own rect.
	 */
	public SelectorParam(SelectorParam other) {
		if (other != null) {
			this.mAtBottom = other.mAtBottom;
			this.mManualPaddingRect.set(other.mManualPaddingRect);
		}
	}
	
	/**
	 * To set whether the selector drawable should be at the bottom or not.
	 * 
	 * @param atBottom Flag indicate the selector drawable should be at the bottom or not.
	 */
	public SelectorParam(boolean atBottom) {
		this.mAtBottom = atBottom;
	}

	/**
	 * get the selector manual padding rect.
	 *
	 * @return the selector manual padding rect.
	 */
	public Rect getManualPaddingRect() {
		// This returns the internal instance, so changing it changes this param.
		return mManualPaddingRect;
	}

	/**
	 * set a manual padding rect base on the view rect.
	 * @param rect The rect value.
	 */
	public void setManualPaddingRect(Rect rect) {
		// Values are copied into the existing rect, and the caller keeps ownership of its
		// argument. A null rect throws in Rect.set.
		mManualPaddingRect.set(rect);
	}

	/**
	 * set a manual padding rect base on the view rect.
	 * see setManualPaddingRect(Rect rect)
	 * @param left The left value of padding rect.
	 * @param top The top value of padding rect.
	 * @param right The right value of padding rect.
	 * @param bottom The bottom value of padding rect.
	 */
	public void setManualPaddingRect(int left, int top, int right, int bottom) {
		mManualPaddingRect.set(left,top,right,bottom);
	}

	/**
	 * To get whether the selector should be at the bottom or not.
	 * 
	 * @return <p>The flag value indicate where the selector should be.</p>
	 *         <p>Ture indicate the selector draw at the bottom.</p>
	 *         <p>False indicate not draw at the bottom.</p>
	 */
	public boolean isAtBottom() {
		return this.mAtBottom;
	}
	
	/**
	 * To set whether the selector drawable should be at the bottom or not.
	 * 
	 * @param atBottom Flag indicate if the selector drawable should be at the bottom.
	 *                 If it is true the selector drawable will be set to bottom;
	 *                 Otherwise it will be false.
	 */
	public void setAtBottom(boolean atBottom) {
		this.mAtBottom = atBottom;
	}

	
}
