package com.youku.raptor.framework.focus.params.impl;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * To describe alpha param for focus.
 */
public class AlphaParam {
	
	/**
	 * Alpha change animation duration.
	 */
	private int mAnimDuration = 300;
	
	/**
	 * Animation interpolator.
	 */
	private Interpolator mAnimInterpolator;
	
	/**
	 * Focus start alpha.
	 */
	private float mFrom = 0f;
	
	/**
	 * Focus stop alpha.
	 */
	private float mTo = 1f;
	
	/**
	 * To initial the alpha param to default values.
	 */
	public AlphaParam() {
		// Only this constructor sets an interpolator. The other constructors can leave
		// getAnimInterpolator returning null.
		this.mAnimInterpolator = new LinearInterpolator();
	}
	
	/**
	 * To initial alpha param of specified alphaFrom and alphaTo.
	 * 
	 * @param from To set the start alpha for focus.
	 * @param to To set the stop alpha for focus.
	 */
	public AlphaParam(float from, float to) {
		// Duration stays at the default of 300 and the interpolator is left null.
		this.mFrom = from;
		this.mTo = to;
	}
	
	/**
	 * The interpolator is shared with other, not copied. A null other leaves duration 300, from 0,
	 * to 1 and a null interpolator.
	 */
	public AlphaParam(AlphaParam other) {
		if (other != null) {
			this.mAnimDuration = other.mAnimDuration;
			this.mAnimInterpolator = other.mAnimInterpolator;
			this.mFrom = other.mFrom;
			this.mTo = other.mTo;
		}
	}
	
	/**
	 * To set the interpolator of alpha animation.
	 * 
	 * @param interpolator The interpolator of alpha animation 
	 */
	public void setAnimInterpolator(Interpolator interpolator) {
		this.mAnimInterpolator = interpolator;
	}
	
	/**
	 * To get the interpolator of alpha animation.
	 * 
	 * @return The interpolator of alpha animation.
	 */
	public Interpolator getAnimInterpolator() {
		return this.mAnimInterpolator;
	}
	
	/**
	 * To set the duration of alpha animation.
	 * 
	 * @param duration The duration of alpha animation to set.
	 */
	public void setAnimDuration(int duration) {
		this.mAnimDuration = duration;
	}
	
	/**
	 * To get the duration of alpha animation.
	 * 
	 * @return The duration of alpha animation.
	 */
	public int getAnimDuration() {
		return this.mAnimDuration;
	}
	
	/**
	 * To set the start alpha for focus alpha animation.
	 * 
	 * @param from The start alpha for the focus alpha animation.
	 */
	public void setFrom(float from) {
		this.mFrom = from;
	}
	
	/**
	 * To get the start alpha for focus alpha animation.
	 * 
	 * @return The start alpha for the focus alpha animation.
	 */
	public float getFrom() {
		return this.mFrom;
	}
	
	/**
	 * To set the stop alpha for focus alpha animation.
	 * 
	 * @param to The stop alpha for the focus alpha animation.
	 */
	public void setTo(float to) {
		this.mTo = to;
	}
	
	/**
	 * To get the stop alpha for focus alpha animation.
	 * 
	 * @return The stop alpha for the focus alpha animation.
	 */
	public float getTo() {
		return this.mTo;
	}
	
}
