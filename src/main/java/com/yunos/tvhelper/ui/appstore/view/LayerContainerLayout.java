/*
 * A FrameLayout whose children act as layers, chosen by child index, where only visibility is ever
 * changed. After inflation every child is hidden. showOneLayer makes one layer visible and hides
 * the rest, while showLayer and hideLayer touch only one. The empty-state text and image views are
 * looked up by id on first use and then cached.
 */
package com.yunos.tvhelper.ui.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.appstore.R;

public class LayerContainerLayout extends FrameLayout {

    /**
     * These indices refer to child order, so the inflated layout must place the content, empty and
     * waiting children in this order.
     */
    public static final int LAYER_CONTENT = 0;
    public static final int LAYER_EMPTY = 1;
    public static final int LAYER_WAITING = 2;

    private TextView mEmptyTextView;
    private ImageView empty_content_imageview;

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
        // Hides every layer once inflation is done, so nothing shows until a layer is chosen.
        hideAll();
    }

    public void hideAll() {
        for (int ix = 0, cnt = getChildCount(); ix < cnt; ++ix) {
            getChildAt(ix).setVisibility(View.GONE);
        }
    }

    public void showOneLayer(final int layer) {
        final int cnt = getChildCount();

        // The layer index must be below the child count, or the logic assertion fails.
        AssertEx.logic(layer < cnt);

        for (int ix = 0; ix < cnt; ++ix) {
            getChildAt(ix).setVisibility(ix == layer ? View.VISIBLE : View.GONE);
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

    /**
     * The initEmptyText variants only set the text. The setEmptyText variants also make the given
     * layer the only visible one, using LAYER_EMPTY by default.
     */
    public void initEmptyText(final String Text) {
        setEmptyText(Text, LAYER_EMPTY, false);
    }

    public void initEmptyText(final String Text, final int layer) {
        setEmptyText(Text, layer, false);
    }

    public void setEmptyText(final String Text) {
        setEmptyText(Text, LAYER_EMPTY, true);
    }

    public void setEmptyText(final String Text, final int layer) {
        setEmptyText(Text, layer, true);
    }

    public void setEmptyText(final String Text, final int layer, boolean bShow) {
        if (null == mEmptyTextView) {
            mEmptyTextView = (TextView) findViewById(R.id.layer_normal_emptytext);
        }
        mEmptyTextView.setText(Text);
        if (bShow) {
            showOneLayer(layer);
        }
    }

    /**
     * When bShow is true the image becomes INVISIBLE, which keeps its space, and when false it
     * becomes VISIBLE.
     */
    public void hideEmptyImageView(boolean bShow) {
        if (null == empty_content_imageview) {
            empty_content_imageview = (ImageView) findViewById(R.id.empty_content_imageview);
        }
        if (bShow) {
            empty_content_imageview.setVisibility(View.INVISIBLE);
        } else {
            empty_content_imageview.setVisibility(View.VISIBLE);
        }
    }
}
