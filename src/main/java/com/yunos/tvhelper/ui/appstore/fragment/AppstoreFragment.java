/*
 * Shows the app store page: it sets up the titlebar, fetches the app category list over mtop, and
 * turns the list into tabbed pages in a ViewPager. A layered container shows one of three layers
 * at a time: the empty layer when offline or after a failed request, the wait layer while a
 * request is pending, and the content layer after a success. A request goes out when the
 * connectivity listener reports a connection before any load has finished, or when
 * requestMtopAppCategory is called directly. The connectivity, online-config and mtop listeners
 * are tied to the view lifecycle, registered in onViewCreated and released in onDestroyView.
 */
package com.yunos.tvhelper.ui.appstore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.devability.OnlineCfgs;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_search;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.activity.LocalAppActivity;
import com.yunos.tvhelper.ui.appstore.activity.MyAppsActivity;
import com.yunos.tvhelper.ui.appstore.adapter.TabPageAdapter;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppCategoryReq;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppCategoryResp;
import com.yunos.tvhelper.ui.appstore.util.AsCfg;
import com.yunos.tvhelper.ui.third.indicator.TabPageIndicator;

import java.util.Properties;

public class AppstoreFragment extends PageFragment {

    private LayerLayout mLayerContainer;
    private TabPageIndicator mTabIndicator;
    private ViewPager mViewPager;
    private TabPageAdapter mTabPageAdapter;

    /**
     * True only once a non-null category list has been bound to the pager. While it is false,
     * every connectivity change to a connected type sends a fresh request.
     */
    private boolean bLoadFinish;

    // Layer indices of mLayerContainer
    private final int LAYER_EMPTY = 0;
    private final int LAYER_WAIT = 1;
    private final int LAYER_CONTENT = 2;

    /**
     * Used as the ViewPager offscreen limit, so up to 8 pages on each side of the current tab stay
     * alive instead of being rebuilt on swipe.
     */
    private final int TAB_FRAGMENT_COUNT = 8;

    public static AppstoreFragment create() {
        return new AppstoreFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_appstore, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.APP;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first because it looks up mLayerContainer, which the offline branch
        // below and every later request rely on.
        this.initUI(view);
        // When offline, only the empty layer and a toast are shown here and no request is sent;
        // loading is left to the connectivity listener.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
            Toast.makeText(getActivity(),
                getString(R.string.network_unavailable_msg),
                Toast.LENGTH_SHORT).show();
        }

        // Reset on every view creation so a recreated view loads its tabs again.
        bLoadFinish = false;
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        // The online-config listener is registered only when an OnlineCfgs instance exists, and
        // onDestroyView applies the same check when removing it.
        if (OnlineCfgs.haveInst()) {
            OnlineCfgs.getInst().registerListener(mOnlineCfgsListener);
        }
    }

    // Shows or hides the local app install button according to the online config
    private UiAppDef.IOnlineCfgsListener mOnlineCfgsListener = new UiAppDef.IOnlineCfgsListener() {
        @Override
        public void onOnlineCfgsReady() {
            if (OnlineCfgs.getInst().getCfgAsBool(UiAppDef.OnlineCfgKey.ENABLE_LOCAL_APP_INSTALL)) {
                // The presence checks make repeated callbacks harmless: the button is added only
                // when the slot is empty and removed only when one is there.
                if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_3)) {
                    titlebar()
                        .setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_3);
                    titlebar()
                        .r3(TitleElem_imgbtn.class)
                        .setClickListener(mOnLocalClickListener);
                    titlebar()
                        .r3(TitleElem_imgbtn.class)
                        .setImg(R.drawable.local_apk_icon);
                }
            } else {
                if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_3)) {
                    titlebar()
                        .removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_3);
                }
            }
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            // Once the tabs are loaded, later changes such as Wi-Fi to mobile trigger nothing. A
            // change to NONE never triggers a request.
            if (type != ConnectivityMgr.ConnectivityType.NONE && !bLoadFinish) {
                requestMtopAppCategory();
            }
        }
    };

    private void initUI(View view) {
        titlebar()
            .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
            .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
            .setElemAt(new TitleElem_search(), TitlebarDef.TitlebarRoomId.RIGHT_1)
            .setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_2);

        // The RIGHT_2 image button opens the user's app list through mOnClickListener.
        titlebar()
            .r2(TitleElem_imgbtn.class)
            .setClickListener(mOnClickListener);
        titlebar()
            .r2(TitleElem_imgbtn.class)
            .setImg(R.drawable.ic_person_selector);

        titlebar().r1(TitleElem_search.class)
            .setPrimaryTarget(IUiApi_trunk.SearchTarget.APP);

        String unlockStr = getString(R.string.title_bar_appsore);
        titlebar()
            .center(TitleElem_title.class)
            .setTitle(unlockStr);
        
        // These views are stored in fields for use by the request and by callbacks that arrive
        // later.
        mLayerContainer = (LayerLayout) view.findViewById(R.id.appstore_container_layer);
        mTabIndicator = (TabPageIndicator) view.findViewById(R.id.pager_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the app list with the all-apps filter from AsCfg.
            MyAppsActivity.open(getActivity(), AsCfg.MYAPPS_APP_ALL);
        }
    };

    private View.OnClickListener mOnLocalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocalAppActivity.open((BaseActivity) getActivity());
        }
    };

    /**
     * Sends the request and switches to the wait layer right away. The result arrives
     * asynchronously through mMtopListener, which replaces the wait layer with the content or
     * empty layer.
     */
    public void requestMtopAppCategory() {
        MtopTaGetAppCategoryReq req = new MtopTaGetAppCategoryReq();
        SupportApiBu.api().mtop().sendReq(req, MtopTaGetAppCategoryResp.class, mMtopListener);
        mLayerContainer.showOneLayer(LAYER_WAIT);
    }

    private MtopPublic.IMtopListener<MtopTaGetAppCategoryResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaGetAppCategoryResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaGetAppCategoryResp resp, MtopPublic.MtopDataSource source) {
            // The content layer is shown before the null check in refreshContentView. A response
            // with a null result therefore shows that layer without new tabs and leaves
            // bLoadFinish false.
            mLayerContainer.showOneLayer(LAYER_CONTENT);
            refreshContentView(resp);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            // A failure leaves bLoadFinish false, so the next connectivity change to a connected
            // state retries.
            mLayerContainer.showOneLayer(LAYER_EMPTY);
            bLoadFinish = false;
        }
    };

    private void refreshContentView(MtopTaGetAppCategoryResp resp) {
        if (resp.result == null) return;

        // The child fragment manager ties the tab fragments to this fragment's lifecycle. A new
        // adapter replaces any earlier one, together with its pages.
        mTabPageAdapter = new TabPageAdapter(getChildFragmentManager(), resp.result);
        mViewPager.setAdapter(mTabPageAdapter);
        mViewPager.setOffscreenPageLimit(TAB_FRAGMENT_COUNT);
        // The indicator is bound after the adapter is set, so it can read the tab titles from it.
        mTabIndicator.setViewPager(mViewPager);
        // The page listener is attached through the indicator once it is bound to the pager.
        mTabIndicator.setOnPageChangeListener(mPageChangeListener);
        bLoadFinish = true;
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Properties prop = new Properties();
            // The tracking event carries the selected tab's title under the key "tab". A null
            // title from the adapter would throw here.
            prop.put("tab", mTabPageAdapter
                .getPageTitle(position)
                .toString());
            SupportApiBu.api().ut().ctrlClicked("APP_TAB_CLICK", prop);

            // The nowbar is entered only while stat() reports that the view exists.
            if (stat().haveView()) {
                nowbarContainer().enter();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending category request so its callbacks do not touch views that are being
        // torn down. The listener removals undo the registrations made in onViewCreated.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);

        if (OnlineCfgs.haveInst()) {
            OnlineCfgs.getInst().unregisterListenerIf(mOnlineCfgsListener);
        }
    }
}
