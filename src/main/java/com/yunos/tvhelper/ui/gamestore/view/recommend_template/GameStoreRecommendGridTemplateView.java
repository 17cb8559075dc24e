/*
 * Shows one recommended category as a title plus a grid of up to six clickable images.
 * onFinishInflate looks up the title and the image slots and gives each slot a click listener.
 * setCategory stores the category, and updateView then fills the slots, recording in
 * mImageViewTags which item each slot shows. The listener reads that map, so a slot does nothing
 * until updateView has assigned it an item.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreH5Activity;
import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedItem;

import java.util.HashMap;
import java.util.Properties;

public abstract class GameStoreRecommendGridTemplateView extends LinearLayout implements GameStoreRecommendTemplate {

    private GameRecommendedCategory mCategory;
    protected TextView mTitleTextView;
    /**
     * Sized to IMAGE_R_IDS, but slots after the first id missing from the layout stay null, and
     * updateView stops at the first null slot.
     */
    protected ImageView[] mImages = new ImageView[IMAGE_R_IDS.length];
    protected HashMap<ImageView, GameRecommendedItem> mImageViewTags = new HashMap<>();
    /**
     * Array order fixes slot order: item i of the category is shown in the view with the i-th id.
     */
    protected static final int[] IMAGE_R_IDS = new int[]{
            R.id.game_store_recommend_templete_image_1, R.id.game_store_recommend_templete_image_2,
            R.id.game_store_recommend_templete_image_3, R.id.game_store_recommend_templete_image_4,
            R.id.game_store_recommend_templete_image_5, R.id.game_store_recommend_templete_image_6
    };

    public GameStoreRecommendGridTemplateView(Context context)  {
        super(context);
    }

    public GameStoreRecommendGridTemplateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTextView = (TextView) findViewById(R.id.game_store_recommend_templete_title_textview);
        for (int i = 0; i < IMAGE_R_IDS.length; ++i) {
            mImages[i] = (ImageView) findViewById(IMAGE_R_IDS[i]);
            // layouts may hold fewer image slots than IMAGE_R_IDS
            if (mImages[i] == null) {
                // For example, a layout with four of these ids leaves slots 4 and 5 null, and the
                // ids after the first missing one are never looked up.
                break;
            }
            mImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameRecommendedItem item = mImageViewTags.get(v);
                    // The item is null when updateView has not yet filled this slot.
                    if (item == null) {
                        return;
                    }
                    if (item.mAction == null) {
                        return;
                    }
                    // Only the exact strings "APP" and "URL" trigger an action. The APP branch
                    // reads item.mGameInfo, so an APP item needs game info.
                    if (item.mAction.equals("APP")) {
                        LogEx.i(tag(), String.format("open app. %s", item.mTitle));
                        GameStoreGameDetailActivity.open(getContext(), item.mGameInfo);
                        // Analytics properties sent as a GAME_CLICK event. recommend_type is added
                        // only when the category and its title are both non-null.
                        Properties p = new Properties();
                        p.setProperty("class", "game");
                        p.setProperty("apk_name", item.mGameInfo.mPackageName);
                        p.setProperty("app_name", item.mGameInfo.mName);
                        p.setProperty("category_type", "Recommend");
                        p.setProperty("category_name", "推荐");
                        if (mCategory != null && mCategory.mTitle != null) {
                            p.setProperty("recommend_type", mCategory.mTitle);
                        }
                        SupportApiBu.api().ut().ctrlClicked("GAME_CLICK", p);
                    } else if (item.mAction.equals("URL")) {
                        LogEx.i(tag(), String.format("open url. %s", item.mUrl));
                        GameStoreH5Activity.open(getContext(), item.mTitle, item.mUrl);
                    }
                }
            });
        }
    }

    @Override
    public void setCategory(GameRecommendedCategory category) {
        mCategory = category;
    }

    @Override
    public void updateView() {
        // setCategory must have been called with a non-null category first, and onFinishInflate
        // must have run, since both fields are dereferenced here.
        mTitleTextView.setText(mCategory.mTitle);
        // Fills as many slots as the smallest of the item count, the slot array length and the
        // first null slot. With 8 items and a four-slot layout, slots 0 to 3 are filled.
        for (int i = 0; i < mCategory.mItems.size() && i < mImages.length && mImages[i] != null; ++i) {
            GameRecommendedItem item = mCategory.mItems.get(i);
            mImageViewTags.put(mImages[i], item);
            // The placeholder shows until the image loads. The image is center-cropped with no
            // fade-in.
            Glide.with(getContext()).load(item.mImageUrl)
                    .placeholder(R.mipmap.ic_default_game).centerCrop().dontAnimate().into(mImages[i]);
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
