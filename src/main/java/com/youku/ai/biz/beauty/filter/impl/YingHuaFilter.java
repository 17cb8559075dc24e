/*
 * Concrete beauty filter built from three named steps, each with its own intensity.
 */
package com.youku.ai.biz.beauty.filter.impl;

import com.youku.ai.biz.beauty.filter.BaseFilter;

/**
 * The "sakura" look: skin smoothing, whitening and a pink tint.
 */
public class YingHuaFilter extends BaseFilter {

    @Override
    protected void onCreateFilters() {
        addFilter("smooth", 0.6f);
        addFilter("whiten", 0.4f);
        addFilter("lut_yinghua", 0.8f);
    }
}
