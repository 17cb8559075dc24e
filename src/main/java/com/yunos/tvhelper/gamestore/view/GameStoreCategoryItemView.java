/*
 * Renders one game category as a row with a title, an "all" link and a horizontal HListView of
 * game icons. setCategory first fills the adapter with the category's own entries, keeping only
 * non-null items whose mAction is "APP". It then asks GameStore for the category detail. The
 * detail callback stores the returned session id. If the view is still attached and the category
 * ids match, it posts the returned list to the view's handler, which replaces the adapter
 * contents. Clicking an icon opens that game's detail page, and clicking "all" starts
 * GameStoreCategoryDetailActivity with the category id, title and type as extras.
 */
package com.yunos.tvhelper.gamestore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.gamestore.GameCategory;
import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.lib.tvhelperengine.gamestore.GameStore;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.gamestore.activity.GameStoreCategoryDetailActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class GameStoreCategoryItemView extends LinearLayout {
    private HListView mListView;
    private TextView mTitleTextView;
    private TextView mAllTextView;
    private ListViewAdapter mAdapter;
    /**
     * Session id sent with each detail request; it starts as "0" and is replaced by the id from
     * every response.
     */
    private String mSessionId = "0";
    private GameCategory mCategory;

    public GameStoreCategoryItemView(Context context) {
        super(context);
    }
    public GameStoreCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs onFinishInflate to have created mAdapter and found the title view first.
     */
    public void setCategory(GameCategory category) {
        mCategory = category;

        ArrayList<GameInfo> gameInfos = new ArrayList<GameInfo>();
        for (GameInfo gameInfo : mCategory.gameInfos) {
            if (gameInfo == null){
                continue;
            }
            if ("APP".equals(gameInfo.mAction)) {
                gameInfos.add(gameInfo);
            }
        }
        mAdapter.setGameInfos(gameInfos);

        mTitleTextView.setText(mCategory.mTitle);
        // Requests the detail with sort "default", page "1" and page size "1000", so one response
        // is expected to carry the whole list.
        GameStore.getInstance().getCategoryDetail(category.mId, category.mType, "default", "1", "1000", mSessionId, mCategoryDetailCallback);
    }

    /**
     * Tracked by the attach and detach callbacks so the detail callback can skip updating a view
     * no longer in a window.
     */
    private boolean isAttachedToWindow = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        isAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        isAttachedToWindow = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mListView = (HListView) findViewById(R.id.game_store_category_item_hlist);
        mTitleTextView = (TextView) findViewById(R.id.game_store_category_item_name_textview);
        mAllTextView = (TextView) findViewById(R.id.game_store_category_item_all_textview);

        mAdapter = new ListViewAdapter();
        mListView.setAdapter(mAdapter);

        mAllTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCategory != null) {
                    Intent intent = new Intent(getContext(), GameStoreCategoryDetailActivity.class);
                    intent.putExtra("categoryId", mCategory.mId);
                    intent.putExtra("categoryTitle", mCategory.mTitle);
                    intent.putExtra("categoryType", mCategory.mType);
                    getContext().startActivity(intent);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GameStoreGameDetailActivity.open(getContext(), (GameInfo) mAdapter.getItem(i));
            }
        });
    }

    private class ListViewAdapter extends BaseAdapter {
        private List<GameInfo> mGameInfos = new ArrayList<GameInfo>();

        private int mItemWidth;
        private int mItemHeight;
        public ListViewAdapter() {
            mItemWidth = getResources().getDimensionPixelSize(R.dimen.game_store_activity_category_item_image_width);
            mItemHeight = getResources().getDimensionPixelSize(R.dimen.game_store_size_180);
        }
        /**
         * Copies the given entries into the adapter's own list, so later changes to the caller's
         * list do not affect what is shown.
         */
        public void setGameInfos(List<GameInfo> gameInfos) {
            mGameInfos.clear();
            mGameInfos.addAll(gameInfos);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGameInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mGameInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is the GameInfo's hash code, so it only identifies an item as far as
            // that hash does.
            return mGameInfos.get(i).hashCode();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // New views are plain ImageViews with fixed width and height from dimension resources;
            // reused views skip that setup and only get a new image.
            if (view == null) {
                view = new ImageView(getContext());

                AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(mItemWidth, mItemHeight);
                view.setLayoutParams(layoutParams);

                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // setCropToPadding exists only from API 16, hence the runtime version check
                // alongside the TargetApi annotation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setCropToPadding(true);
                }
            }
            GameInfo gameInfo = mGameInfos.get(i);
            if (gameInfo != null) {
                UilMgr.getUil().displayImage(gameInfo.mIcon, (ImageView) view, UilOpt.gameStoreOpt2());
            }
            return view;
        }
    }

    private GameStore.GetCategoryDetailCallback mCategoryDetailCallback = new GameStore.GetCategoryDetailCallback() {

        @Override
        public void onGetCategoryError() {

        }

        @Override
        public void onGetCategoryDone(final GameCategory gameCategory, final ArrayList<GameInfo> appList, String sessionId) {
            mSessionId = sessionId;

            // Updates are skipped when the view is detached or has no handler. Posting to the
            // view's handler makes the adapter change on the UI thread.
            if (isAttachedToWindow && getHandler() != null && getContext() != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Ids are compared as strings, so a late response for a different category
                        // than the one now bound is dropped. The returned list is shown as is,
                        // without the "APP" filter that setCategory applies.
                        if (gameCategory == null || mCategory == null
                                || !String.valueOf(gameCategory.mId).equals(String.valueOf(mCategory.mId))) {
                            return;
                        }
                        mAdapter.setGameInfos(appList);
                    }
                });
            }
        }
    };
}
