/*
 * A FrameLayout used as a stack of switchable layers: inflation hides every child, then callers
 * show one layer or several by index. After the FrameLayout places the children, each visible
 * golden-gravity layer is moved vertically so its centre sits 0.382 of the inner height from the
 * top, clamped inside the padding.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.util.HashSet;
import java.util.Set;

/**
 * FrameLayout whose children are layers, addressed by child index; all start hidden. Layers
 * named by setGoldenGravityLayers put their content with its centre at the golden section of the
 * height (0.382 from the top) instead of where the layout puts it.
 */
public class LayerLayout extends FrameLayout {

    private static final float GOLDEN_SECTION = 0.382f;

    /**
     * Child indexes; duplicates collapse, and indexes with no child are skipped at layout time.
     */
    private Set<Integer> mGoldenGravityLayers = new HashSet<Integer>();

    public LayerLayout(Context context) {
        super(context);
    }

    public LayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children from the layout file are hidden here; children added later keep their own
        // visibility.
        hideAll();
    }

    public void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given layer and hides every other.
     */
    public void showOneLayer(int layer) {
        AssertEx.logic("invalid layer: " + layer, layer >= 0 && layer < getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            // Indexes are checked first, so an out-of-range layer never hides everything.
            getChildAt(i).setVisibility(i == layer ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the given layer; the others stay as they are.
     */
    public void showLayer(int layer) {
        // Index checked by getLayer.
        getLayer(layer).setVisibility(View.VISIBLE);
    }

    public void hideLayer(int layer) {
        getLayer(layer).setVisibility(View.GONE);
    }

    public View getLayer(int layer) {
        AssertEx.logic("invalid layer: " + layer, layer >= 0 && layer < getChildCount());
        return getChildAt(layer);
    }

    public void setGoldenGravityLayers(int... layers) {
        // Replaces the previous set; calling with no arguments turns the golden placement off.
        mGoldenGravityLayers.clear();
        for (int layer : layers) {
            mGoldenGravityLayers.add(layer);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout places every child first; only the vertical position of golden layers is
        // redone below.
        super.onLayout(changed, left, top, right, bottom);

        // Inner height between the top and bottom padding.
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int layer : mGoldenGravityLayers) {
            if (layer < 0 || layer >= getChildCount()) {
                continue;
            }
            View child = getChildAt(layer);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            int h = child.getMeasuredHeight();
            // With an inner height of 1000 and a child 200 high, the top is 382 - 100 = 282. A
            // child 900 high would get 382 - 450 = -68, clamped to 0, and a top below height - h
            // is pulled up so the bottom stays inside.
            int t = getPaddingTop() + Math.max(0, Math.min(height - h, Math.round(height * GOLDEN_SECTION - h / 2.0f)));
            // Keeps the horizontal place the FrameLayout chose.
            child.layout(child.getLeft(), t, child.getRight(), t + h);
        }
    }
}
