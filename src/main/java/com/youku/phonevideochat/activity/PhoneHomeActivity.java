/*
 * A three-tab home screen (dial, history, contacts) backed by a ViewPager. Tab clicks and page
 * swipes both pass a sign-in check, so only the first tab opens without a logged-in account.
 * mBtnIds, mBtns and mFragments are parallel lists indexed by tab position, so their orders must
 * match. The screen registers itself as the passport caller and closes when a calling_small_window
 * event arrives.
 */
package com.youku.phonevideochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.phonevideochat.R;
import com.youku.phonevideochat.base.BaseActivity;
import com.youku.phonevideochat.fragment.BaseFragment;
import com.youku.phonevideochat.fragment.PhoneAddressFragment;
import com.youku.phonevideochat.fragment.PhoneDialFragment;
import com.youku.phonevideochat.fragment.PhoneDialHistoryFragment;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.videochatsdk.utils.VCLog;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneHomeActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = "HomeActivity";

    private ViewPager mViewPager;
    private List<BaseFragment> mFragments;
    private List<ViewGroup> mBtns;
    private FragmentPagerAdapter mAdapter;
    private int currentPageIndex = 0;
    /**
     * This order defines the index shared with mBtns and mFragments: 0 is dial, 1 is history and 2
     * is contacts.
     */
    ArrayList<Integer> mBtnIds = new ArrayList<Integer>(Arrays.asList(R.id.phone_tab_btn_dial, R.id.phone_tab_btn_history, R.id.phone_tab_btn_contact));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_home_activity);
        // initViews must run first, because initEvents iterates mBtns and initDatas uses
        // mViewPager. selectTab(0) then highlights the dial tab, which needs no login.
        initViews();
        initEvents();
        initDatas();
        selectTab(0);
    }

    private void initDatas() {
        mFragments = new ArrayList<>();
        mFragments.add(new PhoneDialFragment());
        mFragments.add(new PhoneDialHistoryFragment());
        mFragments.add(new PhoneAddressFragment());

        // Hands out the fragment instances kept in mFragments, so position 2 always yields the
        // PhoneAddressFragment created above.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to a locked page while logged out opens the login UI and snaps back to
                // page 0. That move re-enters this callback with position 0, which passes the
                // check and updates the highlight.
                if (showLoginFirst(position)) {
                    mViewPager.setCurrentItem(0);
                    return;
                }
                setTabStatus(position);
                Log.v(TAG, "onPageSelected: " + position);
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    private void initEvents() {

        for (ViewGroup tab : mBtns) {
            tab.setOnClickListener(this);
        }
        AliRtcPassport.getInstance().setCaller(this);
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.tab_view_pager);
        mBtns = new ArrayList<>();

        for (int btnId : mBtnIds) {
            mBtns.add((ViewGroup) findViewById(btnId));
        }
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Integer id = v.getId();
        // indexOf on the boxed view id returns -1 for any view not in mBtnIds, and selectTab
        // ignores that value.
        selectTab(mBtnIds.indexOf(id));
    }

    private void selectTab(int index) {
        if (index == -1) {
            return;
        }
        // Clicking a locked tab while logged out leaves both the pager and the tab highlight
        // unchanged.
        if (showLoginFirst(index)) {
            return;
        }
        setTabStatus(index);
        // When the index differs from the current page, setCurrentItem also fires onPageSelected,
        // which repeats the login check and highlight for the same index.
        mViewPager.setCurrentItem(index);
    }

    /** True when the page needs a sign-in first; the sign-in screen is then shown. */
    private boolean showLoginFirst(int index) {
        //除首页外，未登录时先弹出登录界面
        if (index != 0 && !AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().showLoginUi(this, null);
            return true;
        }
        return false;
    }

    private void setTabStatus(int index) {
        if (index == -1) {
            return;
        }
        // The loop is bounded by the size of mBtnIds, so mBtns needs an entry for each id. Each
        // tab's icon and label are found by the view tags "image" and "text", and only the
        // matching index is marked selected; for example, index 1 selects history and clears dial
        // and contacts.
        for (int i = 0; i < mBtnIds.size(); i++) {
            ViewGroup viewTab = mBtns.get(i);
            if (i == index) {
                Log.v(TAG, "onClick.selectTab:" + i);
                ImageView imageTab = (ImageView) viewTab.findViewWithTag("image");
                TextView tvTab = (TextView) viewTab.findViewWithTag("text");
                imageTab.setSelected(true);
                tvTab.setSelected(true);
            } else {
                ImageView imageTab = (ImageView) viewTab.findViewWithTag("image");
                TextView tvTab = (TextView) viewTab.findViewWithTag("text");
                imageTab.setSelected(false);
                tvTab.setSelected(false);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VCLog.d(TAG, "onActivityResult  requestCode : " + requestCode + " ,resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String[] getSubscribeEventTypes() {
        return new String[]{
            "calling_small_window"
        };
    }

    @Override
    public void onEvent(Event event) {
        // calling_small_window is the only event type subscribed above, and it closes this screen.
        if ("calling_small_window".equals(event.eventType)) {
            finish();
        }
    }

    @Override
    public String getPage() {
        return "PhoneHomeActivity";
    }
}
