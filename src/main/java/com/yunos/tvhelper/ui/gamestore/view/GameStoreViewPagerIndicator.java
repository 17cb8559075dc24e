/*
 * Draws a row of dot images that marks which page is current. onFinishInflate loads the default
 * selected and unselected bitmaps and builds two dots. setSize rebuilds the dots, and setPosition
 * sets the selected or unselected bitmap on each one. New dots take whatever unselected bitmap is
 * set at that moment, and changing the bitmaps repaints nothing until setPosition or setSize runs.
 */
package com.yunos.tvhelper.ui.gamestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yunos.tvhelper.ui.gamestore.R;

import java.util.ArrayList;

public class GameStoreViewPagerIndicator extends LinearLayout {

    private ArrayList<ImageView> mIndicators = new ArrayList<ImageView>();

    private Bitmap mSelectedImage;
    private Bitmap mUnSelectedImage;

    public GameStoreViewPagerIndicator(Context context) {
        super(context);
    }

    public GameStoreViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setIndicatorImage(R.drawable.viewpager_indicator_selected,
                R.drawable.viewpager_indicator_unselected);
        // Two dots by default. Callers may call setSize again to change the count.
        setSize(2);
    }

    public void setIndicatorImage(Bitmap selected, Bitmap unSelected) {
        mSelectedImage = selected;
        mUnSelectedImage = unSelected;
    }

    public void setIndicatorImage(int selectedResId, int unSelectedResId) {
        mSelectedImage = BitmapFactory.decodeResource(getResources(), selectedResId);
        mUnSelectedImage = BitmapFactory.decodeResource(getResources(), unSelectedResId);
    }

    public void setPosition(int position) {
        // A position outside 0 to size-1 leaves every dot unselected. For example, setPosition(5)
        // with two dots shows both as unselected.
        for (int i = 0; i < mIndicators.size(); ++i) {
            if (i == position) {
                mIndicators.get(i).setImageBitmap(mSelectedImage);
            } else {
                mIndicators.get(i).setImageBitmap(mUnSelectedImage);
            }
        }
    }

    public void setSize(int size) {
        mIndicators.clear();
        removeAllViews();

        for (int i = 0; i < size; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageBitmap(mUnSelectedImage);
            mIndicators.add(indicator);
            indicator.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int indicatorSize = getResources().getDimensionPixelSize(
                    R.dimen.game_store_activity_recommend_template_1_indicator_size);
            int indicatorPadding = getResources().getDimensionPixelSize(R.dimen.game_store_size_20);
            // Weight 1 spreads the dots evenly across the width. Half the padding on each side
            // gives a full padding between neighbours, for example 10 px plus 10 px from a 20 px
            // dimension.
            LayoutParams layoutParams = new LayoutParams(indicatorSize, indicatorSize, 1);
            layoutParams.leftMargin = layoutParams.rightMargin = indicatorPadding / 2;
            layoutParams.gravity = Gravity.CENTER;
            indicator.setLayoutParams(layoutParams);
            addView(indicator);
        }

        // A fresh set of dots always starts with the first one selected.
        setPosition(0);
    }
}
