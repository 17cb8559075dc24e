/*
 * Builds the main game-store page: a title bar with a title, back, game search and a button that
 * opens the user's games, above a tab-bar view pager filled with game categories. Loading is
 * driven by the connectivity listener registered in onViewCreated. When a network other than NONE
 * is reported and nothing has loaded yet, it shows the waiting layer and asks GameStore for the
 * category list. The callback moves to the UI thread, shows the body and hands the categories to
 * the pager, then sets bFinshLoad so later network changes do nothing. If there is no network when
 * the view is created, the empty layer and a toast are shown instead.
 */
package com.yunos.tvhelper.ui.gamestore.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_search;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.model.GameCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameStore;
import com.yunos.tvhelper.ui.gamestore.view.GameStoreTabBarViewPager;
import com.yunos.tvhelper.ui.gamestore.view.LayerContainerLayout;

import java.util.List;

public class GameStoreFragment extends PageFragment {

    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAITING = 1;
    private static final int LAYER_BODY = 2;

    private LayerContainerLayout mContainerLayout;
    private GameStoreTabBarViewPager mViewPager;

    /**
     * Both results are applied on the UI thread, and dropped if the fragment no longer has an
     * activity.
     */
    private GameStore.GetCategoryListCallback mCategoryListCallback =
            new GameStore.GetCategoryListCallback() {
        @Override
        public void onGetCategoryListDone(final List<GameCategory> categories) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasCatetories = true;
                    mContainerLayout.showOneLayer(LAYER_BODY);
                    mViewPager.setCategories(categories);
                    // Set only after the pager has its categories, so the listener stops
                    // requesting the list only after a real success.
                    bFinshLoad = true;
                }
            });
        }

        @Override
        public void onGetCategoryListError() {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // bFinshLoad stays false here, so the next network change sends the request
                    // again.
                    mContainerLayout.showOneLayer(LAYER_EMPTY);
                }
            });
        }
    };

    public static GameStoreFragment create() {
        return new GameStoreFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        // Inflated straight into the container that PageFragment provides, so no root view is
        // returned.
        inflater.inflate(R.layout.game_store_activity, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.GAME;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // titlebar
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
            .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
            .setElemAt(new TitleElem_search(), TitlebarDef.TitlebarRoomId.RIGHT_1)
            .setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_2);

        // Search from this page is aimed at games.
        titlebar().r1(TitleElem_search.class).setPrimaryTarget(IUiApi_trunk.SearchTarget.GAME);

        titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.ic_person_selector);
        titlebar().r2(TitleElem_imgbtn.class).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps once the page's view is gone, so the app list is not opened from a
                // page that is being torn down.
                if (!stat().haveView()) {
                    return;
                }

                UiApiBu.appstore().openMyAppsGame(activity());
            }
        });

        String title = getString(R.string.gs_title_bar_game);
        titlebar().center(TitleElem_title.class).setTitle(title);

        // view
        mViewPager = (GameStoreTabBarViewPager) view.findViewById(R.id.game_store_activity_tabbar_viewpager);
        mContainerLayout = (LayerContainerLayout) view.findViewById(R.id.game_store_container_layout);

        // With no network, the empty layer and a toast are shown; the listener loads the
        // categories once a network appears.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mContainerLayout.showOneLayer(LAYER_EMPTY);

            Toast.makeText(getActivity(), getString(R.string.gamestore_network_unavailable_msg)
                    , Toast.LENGTH_SHORT).show();
        }

        // Reset for each new view, because a recreated pager starts empty and must be filled again
        // by the listener.
        bFinshLoad = false;
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistered so a network change after the view is destroyed cannot touch the old
        // container or pager.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
    }

    private ConnectivityMgr.IConnectivityListener mConnectivityListener
            = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            if (ConnectivityMgr.ConnectivityType.NONE == type) {
                return;
            }

            // Once categories have loaded, later changes such as switching networks do not request
            // them again.
            if (bFinshLoad) {
                return;
            }

            mContainerLayout.showOneLayer(LAYER_WAITING);
            GameStore.getInstance().getCategoryList("default", mCategoryListCallback);
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    private boolean hasCatetories = false;
    /**
     * Written on the UI thread by the list callback and read by the connectivity listener to
     * decide whether a request is still needed.
     */
    private boolean bFinshLoad = false;
}
