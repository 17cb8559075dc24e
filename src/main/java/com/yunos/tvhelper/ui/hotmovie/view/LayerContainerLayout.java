/*
 * A FrameLayout whose children act as stacked layers addressed by child index, with LAYER_CONTENT,
 * LAYER_EMPTY and LAYER_WAITING naming indexes 0 to 2. All children are hidden once inflation
 * finishes. Callers then reveal them either exclusively with showOneLayer or individually with
 * showLayer and hideLayer. The empty-text helpers look up a text view and an image view by id
 * inside this layout and cache them in fields on first use. They set the text with or without
 * switching to a layer.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.hotmovie.R;

/**
 * here is the containing rule: 1. content must be added and must be the first
 * one 2. other layers can be added orderless
 */
public class LayerContainerLayout extends FrameLayout {

    /**
     * Indexes rely on the children's order in the layout, so reordering children changes which
     * view each constant shows.
     */
    public static final int LAYER_CONTENT = 0;

    public static final int LAYER_EMPTY = 1;

    public static final int LAYER_WAITING = 2;

    /**
     * content, LAYER_CONTENT should be the first one
     */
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

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // hide everything
        hideAll();
    }

    public void hideAll() {
        int cnt = getChildCount();

        for (int i = 0; i < cnt; ++i) {
            View child = getChildAt(i);
            child.setVisibility(GONE);
        }
    }

    /**
     * show the specified layer
     *
     * @param whichLayer
     */
    public void showOneLayer(int whichLayer) {
        int cnt = getChildCount();

        // Only the upper bound is checked; the index selects a child by position, and every other
        // child becomes GONE.
        AssertEx.logic(whichLayer < cnt);

        for (int i = 0; i < cnt; ++i) {
            View child = getChildAt(i);
            child.setVisibility(i == whichLayer ? VISIBLE : GONE);
        }
    }

    public void showLayer(int whichLayer) {
        AssertEx.logic(whichLayer < getChildCount());
        getChildAt(whichLayer).setVisibility(View.VISIBLE);
    }

    public void hideLayer(int whichLayer) {
        AssertEx.logic(whichLayer < getChildCount());
        getChildAt(whichLayer).setVisibility(View.GONE);
    }

    public void initEmptyText(String emptyText) {

        // The init variants set the text without changing which layer is visible; the set variants
        // also call showOneLayer.
        setEmptyText(emptyText, LAYER_EMPTY, false);
    }

    public void initEmptyText(String emptyText, int layer) {
        setEmptyText(emptyText, layer, false);
    }

    public void setEmptyText(String emptyText) {

        setEmptyText(emptyText, LAYER_EMPTY, true);
    }

    public void setEmptyText(String emptyText, int layer) {
        setEmptyText(emptyText, layer, true);
    }

    private TextView mEmptyTextView;

    public void setEmptyText(String emptyText, int layer, boolean doShow) {

        if (null == mEmptyTextView) {
            // Looked up once and cached; the id has to exist among this layout's descendants for
            // the text to be set.
            mEmptyTextView = (TextView) findViewById(R.id.layer_normal_emptytext);
        }

        mEmptyTextView.setText(emptyText);

        if (doShow) {
            showOneLayer(layer);
        }
    }

    private ImageView empty_content_imageview;

    /**
     * 隐藏或显示，加载错误的imageview
     */
    public void hideEmptyImageView(boolean isHide) {
        if (null == empty_content_imageview) {
            empty_content_imageview = (ImageView) findViewById(R.id.empty_content_imageview);
        }
        if (isHide) {
            // INVISIBLE keeps the image's space in the layout, unlike the GONE used for layers.
            empty_content_imageview.setVisibility(INVISIBLE);
        } else {
            empty_content_imageview.setVisibility(VISIBLE);
        }
    }
}
