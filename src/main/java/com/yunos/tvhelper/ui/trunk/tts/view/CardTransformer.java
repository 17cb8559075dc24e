/*
 * Scales and fades each page linearly with its distance from the centre, capped at one page:
 * position 0 gives scale 1 and alpha 1, 0.5 gives 0.925 and 0.75, 1 or beyond gives 0.85 and 0.5.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the statements as cards: the current one full size, its neighbours smaller and fainter.
 */
public class CardTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
