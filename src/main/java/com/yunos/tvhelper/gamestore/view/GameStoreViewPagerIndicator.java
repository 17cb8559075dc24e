/*
 * Shows a row of dot images, one per page, where one dot uses the selected bitmap and the rest use
 * the unselected one. setSize rebuilds the dots and marks the first one, and setPosition changes
 * which dot is marked.
 */
package com.yunos.tvhelper.gamestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yunos.tvhelper.R;

import java.util.ArrayList;

public class GameStoreViewPagerIndicator extends LinearLayout {

    public GameStoreViewPagerIndicator(Context context) {
        super(context);
    }

    public GameStoreViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // default 2 images
        this.setIndicatorImage(R.drawable.viewpager_indicator_selected, R.drawable.viewpager_indicator_unselected);
        // The images must be set before setSize, because the new dots take mUnSelectedImage when
        // they are created.
        this.setSize(2);
    }

    /**
     * New bitmaps show only after a later setPosition or setSize call redraws the dots.
     */
    public void setIndicatorImage(Bitmap selectedImage, Bitmap unSelectedImage) {
        this.mSelectedImage = selectedImage;
        this.mUnSelectedImage = unSelectedImage;
    }

    public void setIndicatorImage(int selectedImageResId, int unSelectedImageResId) {
        this.mSelectedImage = BitmapFactory.decodeResource(this.getResources(), selectedImageResId);
        this.mUnSelectedImage = BitmapFactory.decodeResource(this.getResources(), unSelectedImageResId);
    }

    /**
     * A position outside 0..size-1 leaves every dot unselected.
     */
    public void setPosition(int position) {
        for (int i = 0; i < this.mIndicators.size(); i++) {
            if (i == position) {
                this.mIndicators.get(i).setImageBitmap(this.mSelectedImage);
            } else {
                this.mIndicators.get(i).setImageBitmap(this.mUnSelectedImage);
            }
        }
    }

    /**
     * Every call throws away the old dots, so size 0 leaves the row empty. After rebuilding, the
     * first dot is marked as selected.
     */
    public void setSize(int size) {
        this.mIndicators.clear();
        this.removeAllViews();

        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(this.getContext());
            img.setImageBitmap(this.mUnSelectedImage);
            this.mIndicators.add(img);

            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int isize = this.getResources().getDimensionPixelSize(
                    R.dimen.game_store_activity_recommend_template_1_indicator_size);

            int margin = this.getResources().getDimensionPixelSize(R.dimen.game_store_size_20);

            // Each dot gets half the margin on both sides, so two neighbouring dots sit one full
            // margin apart; for example, a margin of 20 gives 10 + 10.
            LayoutParams layoutParams = new LayoutParams(isize, isize, 1);
            layoutParams.leftMargin = margin / 2;
            layoutParams.rightMargin = margin / 2;
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);

            this.addView(img);
        }

        this.setPosition(0);
    }

    private ArrayList<ImageView> mIndicators = new ArrayList<ImageView>();

    private Bitmap mSelectedImage;
    private Bitmap mUnSelectedImage;
}
