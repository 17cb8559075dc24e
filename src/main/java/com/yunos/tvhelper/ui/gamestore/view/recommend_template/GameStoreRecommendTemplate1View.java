/*
 * Shows a category's items as a looping carousel of images in a ViewPager, with a page indicator,
 * and advances it every AUTO_SCROLL_INTERVAL milliseconds while attached to a window.
 * onFinishInflate creates the adapter. setCategory hands the items to the adapter, which builds
 * one ImageView per item and reuses it for every virtual page whose position modulo the item count
 * matches. Auto-scroll is a self-reposting task on a main-looper handler: it starts in
 * onAttachedToWindow and stops in onDetachedFromWindow. onFinishInflate must run before
 * setCategory, because the adapter does not exist until then.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreH5Activity;
import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedItem;
import com.yunos.tvhelper.ui.gamestore.view.GameStoreViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class GameStoreRecommendTemplate1View extends FrameLayout implements GameStoreRecommendTemplate {

    private GameRecommendedCategory mCategory;
    private ViewPager mViewPager;
    private GameStoreViewPagerIndicator mViewPagerIndicator;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final int AUTO_SCROLL_INTERVAL = 2000;
    private Handler mAutoScrollHandler;
    /**
     * Moves one page forward, wrapping at the adapter count, then reposts itself. The flag check
     * ends the loop if a run still fires after detach. With 2 items and the current page at 1, (1
     * + 1) % 2 = 0 goes back to the first page.
     */
    private Runnable mAutoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!mIsAutoScrollEnable) {
                return;
            }
            int count = mViewPagerAdapter.getCount();
            if (count > 0) {
                int position = (mViewPager.getCurrentItem() + 1) % count;
                mViewPager.setCurrentItem(position, true);
            }
            mAutoScrollHandler.postDelayed(mAutoScrollTask, AUTO_SCROLL_INTERVAL);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int left = position % mViewPagerAdapter.getItemCount();
            if (left - 1 <= 0) {
                left = mViewPagerAdapter.getItemCount() - 2;
            }
            left = mViewPagerAdapter.getItemCount() - 1;
            // Converts the virtual page to a real item index for the indicator. For example, with
            // 3 items, page 7 shows dot 1.
            mViewPagerIndicator.setPosition(position % mViewPagerAdapter.getItemCount());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Maps each ImageView created by the adapter to its item. The shared click listener looks the
     * clicked view up here.
     */
    private HashMap<ImageView, GameRecommendedItem> mItemImageMap = new HashMap<>();

    /**
     * Set on attach and cleared on detach. The scroll task checks it before moving the pager.
     */
    private boolean mIsAutoScrollEnable = true;

    public GameStoreRecommendTemplate1View(Context context)  {
        super(context);
    }

    public GameStoreRecommendTemplate1View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.game_store_recommend_templete_1_viewpager);
        mViewPagerIndicator = (GameStoreViewPagerIndicator) findViewById(R.id.game_store_recommend_templete_1_viewpager_indicator);

        // setCategory calls into this adapter, so it must be created before any category is set.
        mViewPagerAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // The indicator starts with one dot at position 0 until setItems gives it the real size.
        mViewPagerIndicator.setSize(1);
        mViewPagerIndicator.setPosition(0);

        // The handler is bound to the main looper, so the scroll task changes the pager on the UI
        // thread.
        mAutoScrollHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setCategory(GameRecommendedCategory category) {
        mCategory = category;
        // This rebuilds the page images and the indicator size. category.mItems must be non-null,
        // because ArrayList.addAll throws on null.
        mViewPagerAdapter.setItems(category.mItems);
        if (mViewPagerAdapter.getItemCount() > 0) {
            // start near the middle, aligned to the first item, so the pager can scroll both ways
            int fakeIndex = (mViewPagerAdapter.getCount() / 2 / mViewPagerAdapter.getItemCount()) * mViewPagerAdapter.getItemCount();
            // The result is aligned to a multiple of the item count, so the first item shows. With
            // 3 items: 2147483647 / 2 = 1073741823, / 3 = 357913941, * 3 = 1073741823, and
            // 1073741823 % 3 = 0. With 2 items the count is 2, so 2 / 2 / 2 = 0 and the pager
            // starts at page 0.
            mViewPager.setCurrentItem(fakeIndex);
        }
    }

    @Override
    public void updateView() {
        // setItems has already notified the pager, so this only asks it to refresh again.
        mViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAutoScrollEnable = true;
        // The first advance happens one interval after attach, and each run then reposts the next.
        mAutoScrollHandler.postDelayed(mAutoScrollTask, AUTO_SCROLL_INTERVAL);
        LogEx.v(tag(), String.format("%s attached from window.", GameStoreRecommendTemplate1View.class.getSimpleName()));
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAutoScrollEnable = false;
        // Dropping the pending post stops the loop. The flag also blocks a run that is already
        // executing from moving the pager.
        mAutoScrollHandler.removeCallbacks(mAutoScrollTask);
        LogEx.v(tag(), String.format("%s detached from window.", GameStoreRecommendTemplate1View.class.getSimpleName()));
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Holds its own list of the items and one ImageView per item. Pages are mapped to those views
     * by position modulo the item count.
     */
    private class ViewPagerAdapter extends  PagerAdapter {

        private List<GameRecommendedItem> mItems;
        private ArrayList<ImageView> mImages;

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            // With up to two items the count is exact, so there is no looping. Three or more items
            // give a virtual range of Integer.MAX_VALUE pages, which setCategory and the scroll
            // task wrap with modulo.
            if (mItems.size() <= 2) {
                return mItems.size();
            }
            // effectively endless paging for looping through the items
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setItems(List<GameRecommendedItem> items) {
            // Copies the caller's list, so later changes to it do not affect the pages. Every call
            // creates fresh ImageViews and adds them to mItemImageMap.
            mItems = new ArrayList<>();
            mItems.addAll(items);
            mViewPagerIndicator.setSize(mItems.size());
            mImages = new ArrayList<>();
            for (GameRecommendedItem item : mItems) {
                ImageView image = new ImageView(getContext());
                image.setBackgroundResource(R.drawable.img_default_bg);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT));
                mItemImageMap.put(image, item);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameRecommendedItem item = mItemImageMap.get(v);
                        if (item == null) {
                            return;
                        }
                        if (item.mAction == null) {
                            return;
                        }
                        // The dispatch matches the grid template: APP opens the game detail and
                        // sends a GAME_CLICK event, and URL opens the web page.
                        if (item.mAction.equals("APP")) {
                            GameStoreGameDetailActivity.open(getContext(), item.mGameInfo);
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
                            GameStoreH5Activity.open(getContext(), item.mTitle, item.mUrl);
                        }
                    }
                });
                // A null item still gets a blank page. Its map entry is null, so clicks on it are
                // ignored.
                if (item != null) {
                    Glide.with(getContext()).load(item.mImageUrl)
                            .placeholder(R.mipmap.ic_default_game).centerCrop().dontAnimate().into(image);
                }
                mImages.add(image);
            }
            notifyDataSetChanged();
        }

        /**
         * Valid only after setItems, because mItems is null before then.
         */
        public int getItemCount(){
            return mItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One ImageView serves every virtual position with the same remainder, so it is
            // detached from the pager it is still attached to before being added again. With 3
            // images, position 4 uses image 1.
            ImageView imageView = mImages.get(position % mImages.size());
            if (imageView.getParent() != null){
                ((ViewPager)imageView.getParent()).removeView(imageView);
            }
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
