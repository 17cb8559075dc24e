/*
 * A FrameLayout whose children act as stacked layers, chosen by child index. After inflation every
 * child is hidden, and callers then make one layer visible with showOneLayer or toggle single
 * layers. The empty-state helpers write a message into a descendant text view found by id, and can
 * optionally switch to a given layer in the same call.
 */
package com.yunos.tvhelper.ui.localprojection.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.localprojection.R;

public class LayerContainerLayout extends FrameLayout {

    private TextView mEmptyTextView;
    private ImageView empty_content_imageview;
    /**
     * These indexes match children in inflation order, so the layout XML must put the content,
     * empty and waiting children in positions 0, 1 and 2.
     */
    public static final int LAYER_CONTENT = 0;
    public static final int LAYER_EMPTY = 1;
    public static final int LAYER_WAITING = 2;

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
        // Nothing is visible after inflation until a show method is called.
        this.hideAll();
    }

    public void hideAll() {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            this.getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void showOneLayer(int iLayer) {
        int childCount = this.getChildCount();
        AssertEx.logic(iLayer < childCount);

        for (int i = 0; i < childCount; ++i) {
            // With three children, showOneLayer(LAYER_EMPTY) makes child 1 visible and sets
            // children 0 and 2 to GONE.
            int visible = (i == iLayer) ? View.VISIBLE : View.GONE;
            this.getChildAt(i).setVisibility(visible);
        }
    }

    public void showLayer(int iLayer) {
        AssertEx.logic(iLayer < this.getChildCount());
        // Other layers keep their visibility, so several layers can be visible at once.
        this.getChildAt(iLayer).setVisibility(View.VISIBLE);
    }

    public void hideLayer(int iLayer) {
        AssertEx.logic(iLayer < this.getChildCount());
        this.getChildAt(iLayer).setVisibility(View.GONE);
    }

    /**
     * The init variants set the text without changing which layer is visible.
     */
    public void initEmptyText(String txt) {
        setEmptyText(txt, LAYER_EMPTY, false);
    }

    public void initEmptyText(String txt, int layer) {
        setEmptyText(txt, layer, false);
    }

    public void setEmptyText(String txt) {
        setEmptyText(txt, LAYER_EMPTY, true);
    }

    public void setEmptyText(String txt, int layer) {
        setEmptyText(txt, layer, true);
    }

    public void setEmptyText(String txt, int layer, boolean showEmpty) {
        // The view is found once among all descendants and then cached, so the layer argument only
        // picks which child becomes visible, not which text view is written.
        if (null == mEmptyTextView)
            mEmptyTextView = (TextView) this.findViewById(R.id.layer_normal_emptytext);

        mEmptyTextView.setText(txt);

        if (showEmpty)
            showOneLayer(layer);
    }

    public void hideEmptyImageView(boolean isHide) {
        if (null == empty_content_imageview)
            empty_content_imageview = (ImageView) this.findViewById(R.id.empty_content_imageview);

        // INVISIBLE keeps the image's space in the layout, unlike the GONE used to hide layers.
        if (isHide)
            empty_content_imageview.setVisibility(View.INVISIBLE);
        else
            empty_content_imageview.setVisibility(View.VISIBLE);
    }
}
