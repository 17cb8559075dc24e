/*
 * Base view for recommend blocks that show a title and a grid of up to six clickable images. After
 * inflation it finds the image views and gives each one a click handler that reads the item stored
 * in the view's tag. setCategory stores the data, and updateView then fills the title, tags each
 * image with its item and loads its picture. A subclass decides how many images are filled, and
 * how each is styled, through the option array it returns.
 */
package com.yunos.tvhelper.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yunos.lib.tvhelperengine.gamestore.GameRecommendedCategory;
import com.yunos.lib.tvhelperengine.gamestore.GameRecommendedItem;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreH5Activity;
import com.yunos.tvhelper.universalimageloader.UilMgr;

public abstract class GameStoreRecommendGridTemplateView extends LinearLayout implements
        GameStoreRecommendTemplate {

    // ///////////////////////////////////////////////////////////////////
    // constructors

    public GameStoreRecommendGridTemplateView(Context context) {
        super(context);
    }

    public GameStoreRecommendGridTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ///////////////////////////////////////////////////////////////////
    // override

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mTitleTextView = (TextView) this.findViewById(R.id.game_store_recommend_templete_title_textview);
        // The loop stops at the first id that is not found, so a layout with fewer image views
        // wires only the leading slots.
        for (int i = 0; i < this.IMAGE_R_IDS.length; i++) {
            this.mImages[i] = (ImageView) this.findViewById(this.IMAGE_R_IDS[i]);
            if (this.mImages[i] == null) {
                break;
            }

            this.mImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set in updateView, so a click before any update finds no item and
                    // does nothing.
                    GameRecommendedItem item = (GameRecommendedItem) v.getTag();
                    if (item == null || item.mAction == null) {
                        return;
                    }

                    // Only the actions "APP" and "URL" open a screen; any other value is ignored.
                    if (item.mAction.equals("APP")) {
                        LogEx.i(GameStoreRecommendGridTemplateView.this.tag(), String.format("open app. %s", item.mTitle));
                        GameStoreGameDetailActivity.open(GameStoreRecommendGridTemplateView.this.getContext(),
                                item.mGameInfo);
                    } else if (item.mAction.equals("URL")) {
                        LogEx.i(GameStoreRecommendGridTemplateView.this.tag(), String.format("open url. %s", item.mUrl));
                        GameStoreH5Activity.open(GameStoreRecommendGridTemplateView.this.getContext(), item.mTitle,
                                item.mUrl);
                    }
                }
            });
        }
    }

    @Override
    public void setCategory(GameRecommendedCategory category) {
        this.mCategory = category;
    }

    @Override
    public void updateView() {
        // setCategory must have been called first, since mCategory is read here.
        this.mTitleTextView.setText(this.mCategory.mTitle);
        DisplayImageOptions[] options = this.getDisplayImageOptions();

        // The number filled is the smaller of the item count and the option count. For example, 7
        // items with 5 options fill images 0 to 4. The layout must hold a view for every one of
        // those indices, and images beyond the count keep their earlier tag and picture.
        for (int i = 0; i < this.mCategory.mItems.size() && i < options.length; i++) {
            GameRecommendedItem item = this.mCategory.mItems.get(i);

            this.mImages[i].setTag(item);
            UilMgr.getUil().displayImage(item.mImageUrl, this.mImages[i], options[i]);
        }
    }

    /**
     * Entry i styles image i, and the array length caps how many images updateView fills.
     */
    protected abstract DisplayImageOptions[] getDisplayImageOptions();

    private String tag() {
        return LogEx.tag(this);
    }

    // ///////////////////////////////////////////////////////////////////
    // constants

    // max 6 images by default
    static protected final int[] IMAGE_R_IDS = {
        R.id.game_store_recommend_templete_image_1,
        R.id.game_store_recommend_templete_image_2,
        R.id.game_store_recommend_templete_image_3,
        R.id.game_store_recommend_templete_image_4,
        R.id.game_store_recommend_templete_image_5,
        R.id.game_store_recommend_templete_image_6
    };

    // ///////////////////////////////////////////////////////////////////
    // fields

    protected TextView mTitleTextView;
    /**
     * The array has one slot for each id in IMAGE_R_IDS; slots whose view is missing from the
     * layout stay null.
     */
    protected ImageView[] mImages = new ImageView[IMAGE_R_IDS.length];

    // data: category
    private GameRecommendedCategory mCategory;
}
