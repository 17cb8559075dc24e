/*
 * A FrameLayout whose children act as stacked layers chosen by index, with LAYER_CONTENT,
 * LAYER_EMPTY and LAYER_WAITING naming the first three positions. All children start hidden once
 * inflation finishes. Callers then show one layer alone or toggle single layers. The empty-state
 * text view and image view are found by id on first use and cached, so they must exist somewhere
 * in this layout's subtree.
 */
package com.yunos.tvhelper.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.R;

public class LayerContainerLayout extends FrameLayout {
    public static final int LAYER_CONTENT = 0;
    public static final int LAYER_EMPTY = 1;
    public static final int LAYER_WAITING = 2;
    private ImageView empty_content_imageview;
    private TextView mEmptyTextView;

    public LayerContainerLayout(Context context) {
        super(context);
    }

    public LayerContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LayerContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hiding here, after the children are attached, means no layer is visible until a show call.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hideAll();
    }

    public void hideAll() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Makes the given index VISIBLE and every other child GONE; e.g. layer 2 with three children
     * hides children 0 and 1.
     */
    public void showOneLayer(int layer) {
        int cnt = getChildCount();
        AssertEx.logic(layer < cnt);

        for (int i = 0; i < cnt; i++) {
            getChildAt(i).setVisibility(i == layer ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike showOneLayer, this leaves the other layers as they are, so several can be visible at
     * once.
     */
    public void showLayer(int layer) {
        AssertEx.logic(layer < getChildCount());
        getChildAt(layer).setVisibility(View.VISIBLE);
    }

    public void hideLayer(int layer) {
        AssertEx.logic(layer < getChildCount());
        getChildAt(layer).setVisibility(View.GONE);
    }

    /**
     * The init variants only set the text; the set variants also show the given layer alone.
     */
    public void initEmptyText(String text) {
        setEmptyText(text, LAYER_EMPTY, false);
    }

    public void initEmptyText(String text, int layer) {
        setEmptyText(text, layer, false);
    }

    public void setEmptyText(String text) {
        setEmptyText(text, LAYER_EMPTY, true);
    }

    public void setEmptyText(String text, int layer) {
        setEmptyText(text, layer, true);
    }

    /**
     * The text always goes to the layer_normal_emptytext view, whatever the layer argument is; the
     * layer only decides which child becomes the single visible one.
     */
    public void setEmptyText(String text, int layer, boolean bShow) {
        if (null == mEmptyTextView) {
            mEmptyTextView = ((TextView) findViewById(R.id.layer_normal_emptytext));
        }

        mEmptyTextView.setText(text);
        if (bShow) {
            showOneLayer(layer);
        }
    }

    public void hideEmptyImageView(boolean bShow) {
        if (null == empty_content_imageview) {
            empty_content_imageview = ((ImageView) findViewById(R.id.empty_content_imageview));
        }
        // true makes the image INVISIBLE, which keeps its space in the layout; false makes it
        // VISIBLE.
        if (bShow) {
            empty_content_imageview.setVisibility(View.INVISIBLE);
        } else {
            empty_content_imageview.setVisibility(View.VISIBLE);
        }
    }

}
