/*
 * Recommend block that shows its items as a carousel of full-size image pages, with a dot
 * indicator and automatic paging. After inflation it builds a fragment adapter and sizes the dots
 * to it. setCategory then makes one page fragment for each item and resizes the dots. Attaching to
 * a window starts a task on the main looper that moves to the next page every AUTO_SCROLL_INTERVAL
 * ms. It keeps posting itself until a detach clears mIsAutoScrollEnable. Clicks on a page open a
 * game detail or web screen, chosen by the item's action.
 */
package com.yunos.tvhelper.gamestore.view.recommend_template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.lib.tvhelperengine.gamestore.GameRecommendedCategory;
import com.yunos.lib.tvhelperengine.gamestore.GameRecommendedItem;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperFragment;
import com.yunos.tvhelper.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreH5Activity;
import com.yunos.tvhelper.gamestore.view.GameStoreViewPagerIndicator;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;

import java.util.ArrayList;
import java.util.List;

/**
 * 建议一行1 张游戏大图，可轮播
 */
public class GameStoreRecommendTemplate1View extends FrameLayout implements
        GameStoreRecommendTemplate {

    // ///////////////////////////////////////////////////////////////////
    // constructors

    public GameStoreRecommendTemplate1View(Context context) {
        super(context);
    }

    public GameStoreRecommendTemplate1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ///////////////////////////////////////////////////////////////////
    // override

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mViewPager = (ViewPager) this.findViewById(R.id.game_store_recommend_templete_1_viewpager);
        this.mViewPagerIndicator = (GameStoreViewPagerIndicator) this
                .findViewById(R.id.game_store_recommend_templete_1_viewpager_indicator);

        Context context = this.getContext();
        // Without a FragmentActivity the adapter and the handler are never created, and the rest
        // of the view depends on both.
        if (!(context instanceof FragmentActivity)) {
            LogEx.e(this.tag(), "context is not an instance of FragmentActivity.");
            return;
        }
        FragmentActivity fa = (FragmentActivity) context;
        this.mViewPagerAdapter = new ViewPagerAdapter(fa.getSupportFragmentManager());
        this.mViewPager.setAdapter(this.mViewPagerAdapter);
        this.mViewPager.setOnPageChangeListener(this.mPageChangeListener);

        // The adapter is empty at this point, so this sets zero dots until setCategory supplies
        // items.
        this.mViewPagerIndicator.setSize(this.mViewPagerAdapter.getCount());
        this.mViewPagerIndicator.setPosition(0);

        // The handler is bound to the main looper, so the scroll task changes the pager on the UI
        // thread.
        this.mAutoScrollHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setCategory(GameRecommendedCategory category) {
        this.mCategory = category;
        // Each call replaces the pages with one page for each item.
        this.mViewPagerAdapter.setItems(category.mItems);
    }

    @Override
    public void updateView() {
        // The pages were already replaced in setCategory; this only asks the pager to refresh
        // again.
        this.mViewPagerAdapter.notifyDataSetChanged();
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The dots follow both user swipes and automatic scrolls, since both change the
            // selected page.
            GameStoreRecommendTemplate1View.this.mViewPagerIndicator.setPosition(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach turns the flag back on and posts one new run of the repeating task.
        this.mIsAutoScrollEnable = true;

        this.mAutoScrollHandler.postDelayed(this.mAutoScrollTask, AUTO_SCROLL_INTERVAL);
        LogEx.v(this.tag(), String.format("%s attached from window.", GameStoreRecommendTemplate1View.class
                .getSimpleName()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the flag is cleared; the posted run that is already pending sees false, does not
        // post again, and so the chain ends.
        this.mIsAutoScrollEnable = false;
        LogEx.v(this.tag(), String.format("%s detached from window.", GameStoreRecommendTemplate1View.class
                .getSimpleName()));
    }

    private Runnable mAutoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (GameStoreRecommendTemplate1View.this.mIsAutoScrollEnable) {
                int count = GameStoreRecommendTemplate1View.this.mViewPagerAdapter.getCount();
                // With no pages the move is skipped but the task still posts itself again, so
                // paging starts once items arrive.
                if (count > 0) {
                    // The index wraps to the first page: with count 3 and current page 2, (2 + 1)
                    // % 3 = 0.
                    int p = (GameStoreRecommendTemplate1View.this.mViewPager.getCurrentItem() + 1)
                            % count;
                    LogEx.v(GameStoreRecommendTemplate1View.this.tag(),
                            String.format("auto scroll recommend header to %d.", p));
                    GameStoreRecommendTemplate1View.this.mViewPager.setCurrentItem(p, true);
                }
                GameStoreRecommendTemplate1View.this.mAutoScrollHandler.postDelayed(GameStoreRecommendTemplate1View.this.mAutoScrollTask,
                        AUTO_SCROLL_INTERVAL);
            }
        }
    };

    /**
     * Each carousel page is one image filling its parent. Its item comes through setRecommendItem,
     * and while the item is null the page shows no image and clicks do nothing.
     */
    public static class GameStoreRecommendHeaderPageFragment extends TvhelperFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.mImageView = new ImageView(this.getActivity());
            this.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            this.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GameStoreRecommendHeaderPageFragment.this.mItem == null
                            || GameStoreRecommendHeaderPageFragment.this.mItem.mAction == null) {
                        return;
                    }
                    if (GameStoreRecommendHeaderPageFragment.this.mItem.mAction
                            .equals("APP")) {
                        GameStoreGameDetailActivity.open(GameStoreRecommendHeaderPageFragment.this.getActivity(),
                                GameStoreRecommendHeaderPageFragment.this.mItem.mGameInfo);
                    } else if (GameStoreRecommendHeaderPageFragment.this.mItem.mAction
                            .equals("URL")) {
                        GameStoreH5Activity.open(GameStoreRecommendHeaderPageFragment.this.getActivity(),
                                GameStoreRecommendHeaderPageFragment.this.mItem.mTitle,
                                GameStoreRecommendHeaderPageFragment.this.mItem.mUrl);
                    }
                }
            });

            // The image loads only here, so the item must be set before the view is created.
            if (this.mItem != null) {
                UilMgr.getUil().displayImage(this.mItem.mImageUrl, this.mImageView, UilOpt.gameStoreOpt5());
            }
            return this.mImageView;
        }

        public void setRecommendItem(GameRecommendedItem item) {
            this.mItem = item;
        }

        @Override
        public void onDestroyView() {
            // Any image load still pending is cancelled, so it cannot draw into the view that is
            // being destroyed.
            UilMgr.getUil().cancelDisplayTask(this.mImageView);
            super.onDestroyView();
        }

        private ImageView mImageView;
        private GameRecommendedItem mItem;

        @Override
        protected String getFragmentNameForUsertrack() {
            // The simple class name is the name reported for usertrack.
            return this.getClass().getSimpleName();
        }
    }

    /**
     * Page order follows the item list order. The fragments list is rebuilt on each setItems call.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The items list must not be null. The dot row is rebuilt to the new size, which also
         * marks the first dot.
         */
        public void setItems(List<GameRecommendedItem> items) {
            this.items = items;
            this.fragments.clear();
            // add one fragment per item
            for (GameRecommendedItem item : items) {
                GameStoreRecommendHeaderPageFragment fragment = new GameStoreRecommendHeaderPageFragment();
                this.fragments.add(fragment);
                fragment.setRecommendItem(item);
            }
            GameStoreRecommendTemplate1View.this.mViewPagerIndicator.setSize(items.size());

            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        private List<GameRecommendedItem> items;
    };

    private String tag() {
        return LogEx.tag(this);
    }

    // ///////////////////////////////////////////////////////////////////
    // fields

    private Handler mAutoScrollHandler;
    /**
     * The flag is read and written only on the main thread: by the window callbacks and by the
     * task on the main looper.
     */
    private boolean mIsAutoScrollEnable = true;

    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private GameStoreViewPagerIndicator mViewPagerIndicator;

    // data: category
    private GameRecommendedCategory mCategory;

    // ///////////////////////////////////////////////////////////////////
    // constants

    private static final int AUTO_SCROLL_INTERVAL = 2000;
}
