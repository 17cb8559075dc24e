/*
 * Shows the logged-in user's favorites in a three-column grid, under a title bar with a back
 * element and a title. Each resume first applies for an access token. The token callback builds
 * the favorites request from the login's yktk and that token, shows the wait layer and sends the
 * request. The response listener then switches the shared layer container to the content or empty
 * layer and fills the grid. onDestroyView cancels both the token apply and the request, through
 * the same callback objects that started them.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.UserPlayLogAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserFavoriteResp;
import com.yunos.tvhelper.ui.hotmovie.util.GridItemDecoration;

import java.util.List;

public class CollectFragment extends PageFragment {

    /**
     * Layer indexes passed to mLayerContainer.showOneLayer to pick the empty, waiting or content
     * layer.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;

    private LayerLayout mLayerContainer;
    private RecyclerView mRecyclerView;
    /**
     * Null until the first non-empty favorites response; onResume reads null as nothing shown yet.
     */
    private UserPlayLogAdapter mUserCollectAdapter;

    public static CollectFragment create() {

        return new CollectFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater layoutInflater, ViewGroup container) {

        super.onCreatePageContentView(layoutInflater, container);

        layoutInflater.inflate(R.layout.fragment_collect, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {

        return UtPublic.UtPage.FAVORITE;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        initUI(view);

        String title = getString(R.string.title_bar_movie_collect);
        // Looks the title element up in the CENTER room, so the setElemAt call for CENTER above
        // must run first.
        titlebar().center(TitleElem_title.class).setTitle(title);
        // Offline shows the empty layer at once; the first onResume still sends a request, because
        // the adapter is null then.
        if(ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is skipped only when offline with a list already shown, which keeps that
        // list instead of risking the failure path's empty layer. When online, or offline before
        // any list has loaded, it requests again; a failure then shows the empty layer.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE &&
                mUserCollectAdapter != null) {

                return;
        }
        mtopRequestCollect();
    }

    private void initUI(View view) {

        mLayerContainer = (LayerLayout)view.findViewById(R.id.hm_collect_layer);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.collect_recylerView);
        // Both the decoration and the layout manager use 3 columns, and the two counts must match
        // for the spacing to line up.
        int horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.movie_item_space);
        GridItemDecoration decoration = new GridItemDecoration(horizontalSpace, 3);
        mRecyclerView.addItemDecoration(decoration);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);

    }

    /**
     * The token is nullable and goes into the request unchanged; the wait layer appears only once
     * the token result arrives, not when the apply starts.
     */
    private AcctykPublic.IYkApplyAccessTokenCb mAccessTokenCb = new AcctykPublic.IYkApplyAccessTokenCb() {
        @Override
        public void onApplyAccessTokenResult(@Nullable String token) {
            TvPublicListUserFavoriteReq req = new TvPublicListUserFavoriteReq();
            req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
            req.access_token = token;
            mLayerContainer.showOneLayer(LAYER_WAIT);
            SupportApiBu.api().mtop().sendReq(req, TvPublicListUserFavoriteResp.class, mGetCollectListener);
        }
    };

    public void mtopRequestCollect() {
        // The same callback instance is used for cancel and apply, which is what lets
        // onDestroyView cancel a pending apply.
        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
        AcctykApiBu.api().ykToken().applyAccessToken(mAccessTokenCb);
    }

    private MtopPublic.IMtopListener<TvPublicListUserFavoriteResp> mGetCollectListener =
            new MtopPublic.IMtopListener<TvPublicListUserFavoriteResp>() {
                @Override
                public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicListUserFavoriteResp resp,
                                       MtopPublic.MtopDataSource dataSrc) {
                    // The content layer is shown first, and refreshContentView switches back to
                    // empty for a null or empty list.
                    mLayerContainer.showOneLayer(LAYER_CONTENT);
                    refreshContentView(resp.list);

                }

                @Override
                public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {

                    mLayerContainer.showOneLayer(LAYER_EMPTY);
                }
            };

    private void refreshContentView(List<UserProgramDO> list) {
        if(list == null || list.size() == 0) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        } else {
            // Each non-empty response builds a new adapter and replaces the previous one rather
            // than updating it.
            mUserCollectAdapter = new UserPlayLogAdapter(getContext(), list);
            mRecyclerView.setAdapter(mUserCollectAdapter);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Pending callbacks touch mLayerContainer and mRecyclerView, so they are cancelled
        // together with the view.
        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
        SupportApiBu.api().mtop().cancelReqIf(mGetCollectListener);

    }
}
