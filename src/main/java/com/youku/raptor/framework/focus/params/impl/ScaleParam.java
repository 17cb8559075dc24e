package com.youku.raptor.framework.focus.params.impl;

import android.view.animation.Interpolator;

import com.youku.raptor.framework.animation.interpolators.CubicBezierInterpolator;

/**
 * To describe scale param for focus.
 */
public class ScaleParam {
	
	/**
	 * Whether the focus need to be scaled.
	 * The default value is true;
	 */
	private boolean mIsScaleEnabled = true;

	/**
	 * Scale value in x direction.
	 */
	private float mScaleX = 1.0f;

	/**
	 * Scale value in y direction.
	 */
	private float mScaleY = 1.0f;

	/**
	 * Animation duration that scaled focus increase to its max scale value.
	 */
	private int mScaleInAnimDuration = 500;
	
	/**
	 * Animation duration that scaled focus restore to its original scale value.
	 */
	private int mScaleOutAnimDuration = 300;

	/**
	 * Assist interpolator use to get the key point of the scale up animation.
	 */
	private Interpolator mScaleInAssistInterpolator = new CubicBezierInterpolator(0.3, 0.0, 0.3, 1.0);
	
	/**
	 * Interpolator of the focus scale animation when focus scale up to its max scale value.
	 */
	private Interpolator mScaleInInterpolator;
	
	/**
	 * Interpolator of the focus scale animation when focus restore to its original scale value.
	 */
	private Interpolator mScaleOutInterpolator;

	/**
	 * To initial the scale param.
	 */
	public ScaleParam() {
		// Overshoot curve: the output rises from 0 to 1.4 times the assist value during the first
		// 60% of input, then falls back by up to about 0.4.
		this.mScaleInInterpolator = new Interpolator() {
			/** Restore stage 1 key point position. */
			float stage1Position = 0.6f;
			
			@Override
			public float getInterpolation(float input) {
				float result = 0f;
				// Negative input matches neither branch and returns 0.
				if (input >= 0 && input <= stage1Position) { // Scale from begin to 1.4.
					result = 1.4f * mScaleInAssistInterpolator.getInterpolation(input / stage1Position);
				} else if (input > stage1Position) { // Restore from 1.4 to 1.
					// The factor 500 / 200 = 2.5 stretches the last 0.4 of input over 0..1. For
					// example, input 0.8 gives 0.5 and input 1.0 gives 1.0, so the result ends at
					// 1.4 - 0.39999998 * assist(1.0).
					result = 1.4f - 0.39999998f * mScaleInAssistInterpolator.getInterpolation((input - stage1Position) * 500 / 200);
				}
				return result;
			}
		};
		// Scale-out uses the same curve as the assist interpolator, without any overshoot.
		this.mScaleOutInterpolator = new CubicBezierInterpolator(0.3, 0.0, 0.3, 1.0);
	}

	/**
	 * mIsScaleEnabled is copied from other, and the assist interpolator is a new instance.
	 * Interpolators are shared with other. A null other leaves both in and out interpolators null.
	 */
	public ScaleParam(ScaleParam other) {
		if (other != null) {
			this.mIsScaleEnabled = other.mIsScaleEnabled;
			this.mScaleX = other.mScaleX;
			this.mScaleY = other.mScaleY;
			this.mScaleInAnimDuration = other.mScaleInAnimDuration;
			this.mScaleOutAnimDuration = other.mScaleOutAnimDuration;
			this.mScaleInInterpolator = other.mScaleInInterpolator;
			this.mScaleOutInterpolator = other.mScaleOutInterpolator;
		}
	}

	/**
	 * To get whether the focus need scale up animation.
	 * 
	 * @return True if focus need scale; Otherwise need not.
	 */
	public boolean isScaleEnabled() {
		return this.mIsScaleEnabled;
	}
	
	/**
	 * To enable or disable the focus scale. 
	 * 
	 * @param isEnabled True to enable scale; False to disable scale.
	 */
	public void enableScale(boolean isEnabled) {
		this.mIsScaleEnabled = isEnabled;
	}
	
	/**
	 * To set scale in x or y directions.
	 * 
	 * @param scaleX Scale in x direction. If scaleX equal 1.2, It means focus scale up 1.2 in x direction.
	 * @param scaleY Scale in y direction. If scaleY equal 1.2, It means focus scale up 1.2 in y direction.
	 * 
	 * @see ScaleParam#enableScale(boolean)
	 */
	public void setScale(float scaleX, float scaleY) {
		// There is no range check. A value of 1.0 on both axes means no size change.
		this.mScaleX = scaleX;
		this.mScaleY = scaleY;
	}
	
	/**
	 * To set focus scale--in animation duration.
	 * 
	 * @param duration Focus scale--in animation duration to set.
	 */
	public void setScaleInAnimDuration(int duration) {
		this.mScaleInAnimDuration = duration;
	}
	
	/**
	 * To get the duration of focus scale--in animation.
	 * 
	 * @return The duration of focus scale in animation.
	 */
	public int getScaleInAnimDuration() {
		return this.mScaleInAnimDuration;
	}
	
	/**
	 * To set focus scale--out animation duration.
	 * 
	 * @param duration Focus scale--out animation duration to set.
	 */
	public void setScaleOutAnimDuration(int duration) {
		this.mScaleOutAnimDuration = duration;
	}
	
	/**
	 * To get the duration of focus scale--out animation.
	 * 
	 * @return The duration of focus scale--out animation.
	 */
	public int getScaleOutAnimDuration() {
		return this.mScaleOutAnimDuration;
	}
	
	/**
	 * To set focus scale--in animation interpolator.
	 * 
	 * @param interpolator Focus scale--in animation interpolator to set.
	 */
	public void setScaleInInterpolator(Interpolator interpolator) {
		this.mScaleInInterpolator = interpolator;
	}
	
	/**
	 * To get focus scale--in animation interpolator.
	 * 
	 * @return The focus scale--in animation interpolator.
	 */
	public Interpolator getScaleInInterpolator() {
		return this.mScaleInInterpolator;
	}
	
	/**
	 * To set focus scale--out animation interpolator.
	 * 
	 * @param interpolator Focus scale--out animation interpolator to set.
	 */
	public void setScaleOutInterpolator(Interpolator interpolator) {
		this.mScaleOutInterpolator = interpolator;
	}
	
	/**
	 * To get focus scale--out animation interpolator.
	 * 
	 * @return The focus scale--out animation interpolator.
	 */
	public Interpolator getScaleOutInterpolator() {
		return this.mScaleOutInterpolator;
	}

	/**
	 * To get scale in x direction.
	 * 
	 * @return Scale value in x direction.
	 */
	public float getScaleX() {
		return this.mScaleX;
	}
	
	/**
	 * To get scale in y direction.
	 * 
	 * @return Scale value in y direction.
	 */
	public float getScaleY() {
		return this.mScaleY;
	}
}
