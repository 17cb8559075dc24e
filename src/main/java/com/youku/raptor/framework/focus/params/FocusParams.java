package com.youku.raptor.framework.focus.params;

import com.youku.raptor.framework.focus.params.impl.AlphaParam;
import com.youku.raptor.framework.focus.params.impl.DarkeningParam;
import com.youku.raptor.framework.focus.params.impl.LightingParam;
import com.youku.raptor.framework.focus.params.impl.ScaleParam;
import com.youku.raptor.framework.focus.params.impl.SelectorParam;

/**
 * To describe focus params.
 * It includes some sub params, such as ScaleParam, SelectorParam, AlphaParam, LightingParam.
 * These sub params is used to describe each part of the focus params.
 */
public class FocusParams {
	
	/**
	 * The params of scale for focus.
	 */
	private ScaleParam mScaleParam = null;
	
	/**
	 * The params of selector drawable for focus
	 */
	private SelectorParam mSelectorParam = null;
	
	/**
	 * The params of alpha for focus.
	 */
	private AlphaParam mAlphaParam = null;
	
	/**
	 * The params of lighting for focus.
	 */
	private LightingParam mLightingParam = null;
	
	/**
	 * The params of darkening for focus.
	 */
	private DarkeningParam mDarkeningParam = null;
	
	/**
	 * Every sub param gets a fresh default instance here, so the getters return non-null values
	 * until a setter or another constructor stores null.
	 */
	public FocusParams() {
		this.mScaleParam = new ScaleParam();
		this.mSelectorParam = new SelectorParam();
		this.mAlphaParam = new AlphaParam();
		this.mLightingParam = new LightingParam();
		this.mDarkeningParam = new DarkeningParam();
	}
	
	/**
	 * Lighting and darkening fall back to new default instances.
	 */
	public FocusParams(ScaleParam scaleParam, SelectorParam selectorParam, AlphaParam alphaParam) {
		this(scaleParam, selectorParam, alphaParam, new LightingParam(),new DarkeningParam());
	}
	
	public FocusParams(ScaleParam scaleParam, SelectorParam selectorParam, AlphaParam alphaParam, LightingParam lightingParam) {
		this(scaleParam, selectorParam, alphaParam, lightingParam,new DarkeningParam());
	}
	
	/**
	 * The given objects are stored as they are, not copied, so later changes made by the caller
	 * show up here. Null arguments are kept as null.
	 */
	public FocusParams(ScaleParam scaleParam, SelectorParam selectorParam, AlphaParam alphaParam, LightingParam lightingParam, DarkeningParam darkeningParam) {
		this.mScaleParam = scaleParam;
		this.mSelectorParam = selectorParam;
		this.mAlphaParam = alphaParam;
		this.mLightingParam = lightingParam;
		this.mDarkeningParam = darkeningParam;
	}
	

	/**
	 * Each sub param is copied through its own copy constructor, which copies rects but shares
	 * interpolators and radii arrays. If other is null, every field stays null, unlike the
	 * no-argument constructor.
	 */
	public FocusParams(FocusParams other){
		if (other != null) {
			this.mScaleParam = new ScaleParam(other.getScaleParam());
			this.mSelectorParam = new SelectorParam(other.getSelectorParam());
			this.mAlphaParam = new AlphaParam(other.getAlphaParam());
			this.mLightingParam = new LightingParam(other.getLightingParam());
			this.mDarkeningParam = new DarkeningParam(other.getDarkeningParam());
		}
	}
	/**
	 * To set scale param for focus.
	 * 
	 * @param scaleParam The scale param to set.
	 */
	public void setScaleParam(ScaleParam scaleParam) {
		this.mScaleParam = scaleParam;
	}
	
	/**
	 * To get the scale param information.
	 * 
	 * @return The scale param for focus.
	 */
	public ScaleParam getScaleParam() {
		return this.mScaleParam;
	}
	
	/**
	 * To set the selector param for focus.
	 * 
	 * @param selectorParam The param of selector to set.
	 */
	public void setSelectorParam(SelectorParam selectorParam) {
		this.mSelectorParam = selectorParam;
	}
	
	/**
	 * To get the selector param infomation.
	 * 
	 * @return The param of selector for focus.
	 */
	public SelectorParam getSelectorParam() {
		return this.mSelectorParam;
	}
	
	/**
	 * To set the param of alpha for focus.
	 * 
	 * @param alphaParam The param of alpha for focus.
	 */
	public void setAlphaParam(AlphaParam alphaParam) {
		this.mAlphaParam = alphaParam;
	}
	
	/**
	 * To get the param information of alpha for focus.
	 * 
	 * @return The param information of alpha for focus.
	 */
	public AlphaParam getAlphaParam() {
		return this.mAlphaParam;
	}
	
	/**
	 * To set the lighting information for focus.
	 * 
	 * @param lightingParam The lighting param to set for focus.
	 */
	public void setLightingParam(LightingParam lightingParam) {
		this.mLightingParam = lightingParam;
	}
	
	/**
	 * To get the lighting information of focus.
	 * 
	 * @return The lighting param information of focus.
	 */
	public LightingParam getLightingParam() {
		return this.mLightingParam;
	}

	/**
	 * To get the darkening information of focus.
	 *
	 * @return The darkening param information of focus.
	 */
	public DarkeningParam getDarkeningParam() {
		return mDarkeningParam;
	}

	/**
	 * To set the darkening information for focus.
	 *
	 * @param darkeningParam The darkening param to set for focus.
	 */
	public void setDarkeningParam(DarkeningParam darkeningParam) {
		this.mDarkeningParam = darkeningParam;
	}
}
