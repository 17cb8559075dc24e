/*
 * A tab bar and a fragment pager are kept in step here, with a sliding indicator image under the
 * tabs. After inflation the pager gets an adapter that holds three fragments. The same adapter
 * gathers the three tab views into mTabs and gives each one the click listener. A tab click sets
 * the pager page, and a page change selects the matching tab. Every scroll and every layout pass
 * moves the indicator to the slot of the current page. The code needs a FragmentActivity context;
 * with any other context the setup stops before the adapter is built.
 */
package com.yunos.tvhelper.gamestore.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.gamestore.fragment.GameStoreCategoryFragment;
import com.yunos.tvhelper.gamestore.fragment.GameStoreMyGameFragment;
import com.yunos.tvhelper.gamestore.fragment.GameStoreRecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class GameStoreTabBarViewPager extends LinearLayout {

    // ///////////////////////////////////////////////////////////////////
    // constructors

    public GameStoreTabBarViewPager(Context context) {
        super(context);
    }

    public GameStoreTabBarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ///////////////////////////////////////////////////////////////////
    // override

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogEx.v(this.tag(), "finish infalte GameStoreTabBarViewPager.");

        // activity's layout
        this.mViewPager = (ViewPager) this.findViewById(R.id.game_store_activity_body_viewpager);
        // its pages go into the view of its id; the current store's pager shares the layout's id
        this.mViewPager.setId(R.id.oldgame_body_viewpager);
        this.mTabIndicator = (ImageView) this.findViewById(R.id.game_store_tab_indicator);

        Context context = this.getContext();
        if (!(context instanceof FragmentActivity)) {
            LogEx.e(this.tag(), "context is not an instance of FragmentActivity.");
            return;
        }
        FragmentActivity fa = (FragmentActivity) context;
        // Building the adapter also fills mTabs and wires the tab clicks, so if the early return
        // above is taken, mTabs stays empty and no tab responds.
        this.mViewPagerAdapter = new ViewPagerAdapter(fa.getSupportFragmentManager());
        this.mViewPager.setAdapter(this.mViewPagerAdapter);
        this.mViewPager.setOnPageChangeListener(this.mPageChangeListener);

        // default display the recommend tab
        this.mViewPager.setCurrentItem(1);
        // Index 1 is the second fragment in adapter order, the recommend page, so the tab with the
        // same index is marked selected from the start.
        this.selectTabInTababr(1);
    }

    /**
     * Every tab is cleared first and then one is set, so at most one tab shows as selected; the
     * position indexes mTabs, whose order matches the page order.
     */
    private void selectTabInTababr(int position) {
        if (position < 0 || position > this.mTabs.size()) {
            LogEx.e(this.tag(), String.format("can NOT select %d tab.", position));
            return;
        }

        LogEx.v(this.tag(), String.format("select %d tab.", position));
        for (View tab : this.mTabs) {
            tab.setSelected(false);
        }
        this.mTabs.get(position).setSelected(true);
    }

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tab's index in mTabs is its page index because tabs were added in the same order
            // as the fragments (my games, recommend, category).
            int position = GameStoreTabBarViewPager.this.mTabs.indexOf(v);
            if (position < 0) {
                // NEVER HAPPEN!!
                LogEx.e(GameStoreTabBarViewPager.this.tag(), "click tab error.");
                return;
            }
            GameStoreTabBarViewPager.this.mViewPager.setCurrentItem(position, true);
            GameStoreTabBarViewPager.this.selectTabInTababr(position);
        }
    };

    /**
     * onPageSelected keeps the tab highlight right when the user swipes, and onPageScrolled moves
     * the indicator along with the drag.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            LogEx.v(GameStoreTabBarViewPager.this.tag(), String.format("ViewPager select %d page.", position));
            GameStoreTabBarViewPager.this.selectTabInTababr(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            GameStoreTabBarViewPager.this.updateIndicator(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The indicator is placed with a direct layout() call, which the parent's own layout pass
        // overwrites, so it is placed again after every layout.
        this.updateIndicator(this.mViewPager.getCurrentItem(), 0);
    }

    /**
     * The bar width is split into equal slots, one per page, and the indicator fills one slot. For
     * example, width 900 with 3 pages gives a slot of 300; position 1 at offset 0.5 gives toX =
     * 300 + 150 = 450, spanning 450 to 750. Integer division truncates, so width 1000 gives slots
     * of 333 and the rightmost pixel is never covered. The top and height stay as laid out.
     */
    private void updateIndicator(int position, float positionOffset) {
        int toY = this.mTabIndicator.getTop();

        int trackLenght = this.getRight() - this.getLeft();
        int toX = (trackLenght / this.mViewPagerAdapter.getCount()) * position
                + (int) ((trackLenght / this.mViewPagerAdapter.getCount()) * positionOffset);

        this.mTabIndicator.layout(toX, toY, toX + trackLenght / this.mViewPagerAdapter.getCount(),
                toY + this.mTabIndicator.getHeight());
    }

    /**
     * The fragments are created once in the constructor, and getItem hands back the same instances
     * by position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments.add(new GameStoreMyGameFragment());
            this.fragments.add(new GameStoreRecommendFragment());
            this.fragments.add(new GameStoreCategoryFragment());

            // tabs
            GameStoreTabBarViewPager.this.mTabs.add(GameStoreTabBarViewPager.this
                    .findViewById(R.id.game_store_tab_my_games));
            GameStoreTabBarViewPager.this.mTabs.add(GameStoreTabBarViewPager.this
                    .findViewById(R.id.game_store_tab_recommend_games));
            GameStoreTabBarViewPager.this.mTabs.add(GameStoreTabBarViewPager.this.findViewById(R.id.game_store_tab_category));
            for (View tab : GameStoreTabBarViewPager.this.mTabs) {
                tab.setOnClickListener(GameStoreTabBarViewPager.this.mTabClickListener);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        private List<Fragment> fragments = new ArrayList<Fragment>();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    // ///////////////////////////////////////////////////////////////////
    // fields

    private ImageView mTabIndicator;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * The tab views are listed in page order; selectTabInTababr and the click listener rely on
     * this index match.
     */
    private ArrayList<View> mTabs = new ArrayList<View>();
}
