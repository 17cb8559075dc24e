/*
 * Shows one game's details: size, version, update time, developer, description, a row of
 * peripheral icons and a horizontal strip of screenshots. The game info can arrive before or after
 * the views exist. setGameInfo stores it, and updateView runs from onCreateView, onAttach and
 * setGameInfo. updateView does nothing until both the info and the injected views are present, so
 * whichever of these happens last fills the screen. Views are bound by ButterKnife injection.
 */
package com.yunos.tvhelper.gamestore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.fragment.AsBaseFragment;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class GameStoreGameDetailIntroFragment extends AsBaseFragment {
    /**
     * Null until setGameInfo is called; updateView reads every displayed value from it.
     */
    private GameInfo mGameInfo;

    /**
     * The injected fields are package-private so the generated injector can assign them directly.
     */
    @InjectView(R.id.game_store_game_detail_peripheral_container)
    LinearLayout mPeripheralContainer;
    @InjectView(R.id.game_store_game_detail_size_textview)
    TextView mSizeTextView;
    @InjectView(R.id.game_store_game_detail_version_textview)
    TextView mVersionTextView;
    @InjectView(R.id.game_store_game_detail_udpated_at_textview)
    TextView mUpdatedAtTextView;
    @InjectView(R.id.game_store_game_detail_developer_textview)
    TextView mDeveloperTextView;
    @InjectView(R.id.game_store_game_detail_intro_textview)
    TextView mIntroTextView;
    @InjectView(R.id.game_store_game_detail_screenshot_listview)
    HListView mScreenshotListView;

    private ScreenshotListViewAdapter mAdapter;

    @Override
    protected void onAsModuleOnline() {
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {

    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_store_fragment_game_detail_intro, container, false);
        // Injection must happen before the adapter is set, because mScreenshotListView is null
        // until then.
        ButterKnife.inject(this, view);

        mAdapter = new ScreenshotListViewAdapter();
        mScreenshotListView.setAdapter(mAdapter);
        // This covers the case where setGameInfo ran before the view was created.
        updateView();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On a first attach the views are not injected yet, so this call returns at updateView's
        // null check.
        updateView();
        LogEx.d(tag(), "attach GameStoreGameDetailIntroFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setGameInfo(GameInfo gameInfo) {
        mGameInfo = gameInfo;

        // When not attached, the info is only stored, and onCreateView displays it later.
        if (getActivity() == null) {
            LogEx.w(tag(), "setGameInfo, but we have not been attached to an activity.");
        } else {
            updateView();
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private void updateView() {
        // mSizeTextView stands in for all the injected views, since injection sets them together.
        if (mGameInfo == null || mSizeTextView == null) {
            return;
        }

        try {
            // mSize is parsed as a number and divided by 1024 with an M suffix, for example "2048"
            // gives 2.0 and is shown as "2.00M"; a value that does not parse is shown unchanged by
            // the catch below.
            mSizeTextView.setText(String.format("%2.2fM", Float.valueOf(mGameInfo.mSize) / 1024));
        } catch (Exception e) {
            e.printStackTrace();
            mSizeTextView.setText(mGameInfo.mSize);
        }

        mVersionTextView.setText(mGameInfo.mVersion);
        mUpdatedAtTextView.setText(mGameInfo.mOnlineTime);
        mDeveloperTextView.setText(mGameInfo.mDeveloper);
        mIntroTextView.setText(mGameInfo.mDesc);

        // The adapter copies the screenshot list and refreshes the strip.
        mAdapter.setScreenShots(mGameInfo.mScreenShots);

        updatePeripheralContainer();
    }

    private void updatePeripheralContainer() {
        if (mGameInfo == null || mPeripheralContainer == null) {
            return;
        }

        // Existing icons are removed first, so repeated updates do not stack duplicate icons.
        mPeripheralContainer.removeAllViews();

        for (GameInfo.Peripheral p : mGameInfo.mPeripherals) {
            createAndAddPeripheral(p);
        }
    }

    private void createAndAddPeripheral(GameInfo.Peripheral p) {
        // Icons are square, using the same dimension for both width and height;
        // getDimensionPixelSize rounds, while the margin below uses getDimensionPixelOffset, which
        // truncates.
        int wh = this.getResources().getDimensionPixelSize(R.dimen.game_store_size_44);
        int marginRight = this.getResources().getDimensionPixelOffset(R.dimen.game_store_size_24);

        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wh, wh);
        layoutParams.rightMargin = marginRight;
        mPeripheralContainer.addView(imageView, layoutParams);

        // The icon is requested by URL into the new view using the gameStoreOpt1 display options.
        UilMgr.getUil().displayImage(p.mIconUrl, imageView, UilOpt.gameStoreOpt1());
    }

    private class ScreenshotListViewAdapter extends BaseAdapter {
        private List<GameInfo.ScreenShot> mScreenShots = new ArrayList<GameInfo.ScreenShot>();
        /**
         * The item width is read once, when the adapter is built in onCreateView, while the
         * fragment has resources available.
         */
        private int itemWidth = getResources().getDimensionPixelSize(R.dimen.game_store_size_420);

        public void setScreenShots(List<GameInfo.ScreenShot> screenShots) {
            mScreenShots.clear();
            mScreenShots.addAll(screenShots);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mScreenShots.size();
        }

        @Override
        public Object getItem(int i) {
            return mScreenShots.get(i);
        }

        @Override
        public long getItemId(int i) {
            return mScreenShots.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // New image views are created only when there is no recycled view; each one gets a
            // fixed width, the full list height and center-crop scaling.
            if (view == null) {
                ImageView imageView = new ImageView(getActivity());
                view = imageView;

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(itemWidth, AbsHListView.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
            }

            GameInfo.ScreenShot screenShot = mScreenShots.get(i);

            // Recycled views are rebound on every call, so each one is always given the current
            // position's original screenshot URL.
            UilMgr.getUil().displayImage(screenShot.mOriginUrl, (ImageView) view, UilOpt.gameStoreOpt4());

            return view;
        }
    }
}
