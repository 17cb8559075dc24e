/*
 * Stacks its child views as layers in a FrameLayout and switches their visibility by child index.
 * Once inflation finishes every child is hidden, and callers then either show one layer
 * exclusively with showOneLayer or toggle single layers. The setEmptyText methods put text into a
 * TextView found by id under this layout and can make a given layer the only visible one.
 * hideEmptyImageView toggles an ImageView found the same way. Both views are looked up on first
 * use and then cached.
 */
package com.yunos.tvhelper.ui.h5.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.h5.R;

public class LayerContainerLayout extends FrameLayout {
    
    /**
     * Each LAYER_ value goes straight to getChildAt, so it counts children in their layout order.
     */
    public static final int LAYER_CONTENT = 0; // must equal to layer pos
    
    public static final int LAYER_EMPTY = 1; // must equal to layer pos
    
    public static final int LAYER_WAITING = 2; // must equal to layer pos
    
    private ImageView empty_content_imageview;
    
    private TextView mEmptyTextView;
    
    public LayerContainerLayout(Context context) {
        super(context);
    }
    
    public LayerContainerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LayerContainerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // This runs after all XML children exist, so nothing is visible until a caller picks a
        // layer.
        hideAll();
    }
    
    public void hideAll() {
        final int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }
    
    public void showOneLayer(final int layer) {
        final int cnt = getChildCount();
        
        AssertEx.logic(layer < cnt);
        
        // Exactly one child ends up VISIBLE: with three children and layer 1, child 1 is shown and
        // children 0 and 2 become GONE.
        for (int i = 0; i < cnt; i++) {
            getChildAt(i).setVisibility((i == layer) ? View.VISIBLE : View.GONE);
        }
        
    }
    
    public void showLayer(final int layer) {
        AssertEx.logic(layer < getChildCount());
        getChildAt(layer).setVisibility(View.VISIBLE);
    }
    
    public void hideLayer(final int layer) {
        AssertEx.logic(layer < getChildCount());
        getChildAt(layer).setVisibility(View.GONE);
    }
    
    public void initEmptyText(final String text) {
        setEmptyText(text, LayerContainerLayout.LAYER_EMPTY, false);
    }
    
    public void initEmptyText(final String text, final int layer) {
        setEmptyText(text, layer, false);
    }
    
    public void setEmptyText(final String text) {
        setEmptyText(text, LayerContainerLayout.LAYER_EMPTY, true);
    }
    
    public void setEmptyText(final String text, final int layer) {
        setEmptyText(text, layer, true);
    }
    
    /**
     * The text is set even when bShow is false, so initEmptyText prepares the message without
     * changing which layer shows.
     */
    public void setEmptyText(final String text, final int layer, final boolean bShow) {
        if (null == mEmptyTextView) {
            mEmptyTextView = (TextView)findViewById(R.id.layer_normal_emptytext);
        }
        
        mEmptyTextView.setText(text);
        
        if (bShow) {
            showOneLayer(layer);
        }
    }
    
    public void hideEmptyImageView(final boolean bShow) {
        if (null == empty_content_imageview) {
            empty_content_imageview = (ImageView)findViewById(R.id.empty_content_imageview);
        }
        
        if (bShow) {
            // Passing true makes the image INVISIBLE, which unlike GONE keeps its space in the
            // layout; passing false makes it VISIBLE.
            empty_content_imageview.setVisibility(View.INVISIBLE);
        } else {
            empty_content_imageview.setVisibility(View.VISIBLE);
        }
    }
}
