/*
 * Subclasses a layer container so its children act as stacked layers, shown or hidden by child
 * index. All layers start hidden once inflation finishes. showOneLayer makes one layer the only
 * visible one, while showLayer and hideLayer change a single layer and leave the others as they
 * are. The empty-text methods set the shared empty message and, in their set variants, switch to
 * the chosen layer.
 */
package com.yunos.tvhelper.ui.gamestore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.gamestore.R;

/**
 * 包含多个层，并控制加载中或空显时的布局显示/隐藏
 */
public class LayerContainerLayout extends com.yunos.tvhelper.view.LayerContainerLayout {

    /**
     * These are child indexes, so they assume the layout declares the content, empty and waiting
     * children in that order.
     */
    public static final int LAYER_CONTENT = 0;
    public static final int LAYER_EMPTY = 1;
    public static final int LAYER_WAITING = 2;

	private TextView mEmptyTextView;

	public LayerContainerLayout(Context context) {
		super(context);
	}

	public LayerContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @TargetApi(11)
	public LayerContainerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hideAll();
	}

	public void hideAll() {
		int nLayerCount = getChildCount();

		for (int i = 0; i < nLayerCount; ++i) {
			getChildAt(i).setVisibility(View.GONE);
		}
	}

	public void showOneLayer (int nLayer) {
		int nLayerCount = getChildCount();
		AssertEx.logic(nLayer < nLayerCount);

		// Makes exactly one child visible and hides every other one, giving mutually exclusive
		// states.
		for (int i = 0; i < nLayerCount; ++i) {
			getChildAt(i).setVisibility(i == nLayer ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Unlike showOneLayer, this leaves the other layers untouched, so a layer such as waiting can
	 * be overlaid on content.
	 */
	public void showLayer (int nLayer) {
		AssertEx.logic(nLayer < getChildCount());
		getChildAt(nLayer).setVisibility(View.VISIBLE);
	}

	public void hideLayer (int nLayer) {
		AssertEx.logic(nLayer < getChildCount());
		getChildAt(nLayer).setVisibility(View.GONE);
	}

    /**
     * The init variants only set the text. The set variants also make the chosen layer the only
     * one visible.
     */
    public void initEmptyText (String text) {
        setEmptyText(text, LAYER_EMPTY, false);
    }

    public void initEmptyText (String text, int nLayer) {
        setEmptyText(text, nLayer, false);
    }

	public void setEmptyText (String text) {
        setEmptyText(text, LAYER_EMPTY, true);
	}

    public void setEmptyText (String text, int nLayer) {
        setEmptyText(text, nLayer, true);
    }

    public void setEmptyText (String text, int nLayer, boolean bShowLayer) {

        // The text view is looked up once and cached. nLayer decides only which layer is shown,
        // not which text view gets the text.
        if (null == mEmptyTextView) {
            mEmptyTextView = (TextView)findViewById(R.id.layer_normal_emptytext);
        }

        mEmptyTextView.setText(text);

        if (bShowLayer) {
            showOneLayer(nLayer);
        }
    }
	private ImageView empty_content_imageview;
    public void hideEmptyImageView(boolean hide){
    	// Looked up lazily and cached. INVISIBLE keeps the image's space, so hiding it does not
    	// shift the rest of the layout.
    	if (null == empty_content_imageview) {

    		empty_content_imageview = (ImageView)findViewById(R.id.empty_content_imageview);;
        }
    	if(hide){
    		empty_content_imageview.setVisibility(View.INVISIBLE);
    	}else{
    		empty_content_imageview.setVisibility(View.VISIBLE);
    	}
    }
}
