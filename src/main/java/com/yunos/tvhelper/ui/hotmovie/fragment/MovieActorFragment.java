/*
 * Shows one person's detail page: a poster, an info block, representative works and related
 * persons, for the id passed in the arguments. The only call to requestActorDetail in this class
 * comes from the connectivity listener registered at the end of onViewCreated. On a change to any
 * type other than NONE, that listener shows the load layer and sends the person-info request. The
 * response listener switches to the content layer and fills each child view, or to the empty layer
 * on failure. onDestroyView unregisters the listener and cancels the request.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTvAssistGetPersonInfoReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTvAssistGetPersonInfoResp;
import com.yunos.tvhelper.ui.hotmovie.view.ActorInfoView;
import com.yunos.tvhelper.ui.hotmovie.view.ActorMoviesView;
import com.yunos.tvhelper.ui.hotmovie.view.ActorPostView;
import com.yunos.tvhelper.ui.hotmovie.view.ActorRefPersonView;

public class MovieActorFragment extends PageFragment {

    private LayerLayout mLayerLayout;
    private ActorPostView mPostView;
    private ActorInfoView mInfoView;
    private ActorMoviesView mMoviesView;
    private ActorRefPersonView mRefPersonView;
    /**
     * Read from the arguments in initData; requestActorDetail sends nothing while it is not a
     * valid string.
     */
    private String mActorId;

    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_LOAD = 1;
    private static final int LAYER_CONTENT = 2;

    public static MovieActorFragment create(String actorid) {
        MovieActorFragment fragment = new MovieActorFragment();
        Bundle data = new Bundle();
        // Stored under "actor_id", the same key that initData reads back, so the two must stay in
        // step.
        data.putString("actor_id", actorid);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {

        return UtPublic.UtPage.MOVIE_ACTOR;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater layoutInflater, ViewGroup container) {

        super.onCreatePageContentView(layoutInflater, container);

        layoutInflater.inflate(R.layout.activity_actor_detail, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar();
        initUI(view);
        // initData must run before the listener is registered on the next lines, because the
        // listener's request reads mActorId.
        initData();

        // Offline shows the empty layer; no load layer appears here, since this method sends no
        // request.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerLayout.showOneLayer(LAYER_EMPTY);
        }

        ConnectivityMgr.getInst().registerConnectivityListener(mConnectListener);

    }

    private ConnectivityMgr.IConnectivityListener mConnectListener = new
            ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType connectivityType) {
            // Every change to a non-NONE type sends a fresh request, even when content is already
            // shown. For example, switching from one network type to another fetches again.
            if (connectivityType != ConnectivityMgr.ConnectivityType.NONE) {
                requestActorDetail();
            }
        }
    };

    private void initTitleBar() {
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        String title = getString(R.string.actor);
        // The title is set only when the string is valid and the title bar has its view.
        if (StrUtil.isValidStr(title) && titlebar().stat().haveView()) {
            titlebar().center(TitleElem_title.class).setTitle(title);
        }
    }

    private void initUI(View parentView) {
        mLayerLayout = (LayerLayout) parentView.findViewById(R.id.movie_actor_layer);
        mPostView = (ActorPostView) parentView.findViewById(R.id.actor_post);
        mInfoView = (ActorInfoView) parentView.findViewById(R.id.actor_info);
        mMoviesView = (ActorMoviesView) parentView.findViewById(R.id.actor_movies);
        mRefPersonView = (ActorRefPersonView) parentView.findViewById(R.id.actor_ref_persons);
    }

    private void initData() {
        // Requires the fragment to have been built through create(); otherwise getArguments() is
        // null here.
        Bundle data = this.getArguments();
        mActorId = data.getString("actor_id");
    }

    private void requestActorDetail() {
        // Returns before the load layer is shown, so an invalid id leaves the current layer
        // unchanged.
        if (!StrUtil.isValidStr(mActorId)) {
            return;
        }
        mLayerLayout.showOneLayer(LAYER_LOAD);

        MtopTvAssistGetPersonInfoReq personRequest = new MtopTvAssistGetPersonInfoReq();
        personRequest.person_id = mActorId;
        SupportApiBu.api().mtop().sendReq(personRequest, MtopTvAssistGetPersonInfoResp.class, mRespListener);
    }

    private MtopPublic.IMtopListener<MtopTvAssistGetPersonInfoResp> mRespListener =
            new MtopPublic.IMtopListener<MtopTvAssistGetPersonInfoResp>() {
                @Override
                public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTvAssistGetPersonInfoResp resp, MtopPublic.MtopDataSource dataSrc) {
                    mLayerLayout.showOneLayer(LAYER_CONTENT);
                    refreshContentView(resp);
                }

                @Override
                public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                    mLayerLayout.showOneLayer(LAYER_EMPTY);
                }
            };

    /**
     * Copies the response into the child views, with fallbacks for the info block. The role is the
     * first entry of personTypeList, or the actor string when that list is null or empty. The area
     * is the first entry of nationalityList, or the unknown string. For example, personTypeList
     * ["director","actor"] gives the role "director".
     */
    private void refreshContentView(MtopTvAssistGetPersonInfoResp response) {

        mPostView.setPostUrl(response.thumbUrl);
        ActorInfoView.ActorInfo actorInfo = new ActorInfoView.ActorInfo();
        actorInfo.mBirth = response.birthday;
        actorInfo.mDesc = response.personDesc;
        actorInfo.mHeight = response.height;
        if (response.personTypeList != null && response.personTypeList.size() > 0) {
            actorInfo.mRole = response.personTypeList.get(0);
        } else {
            actorInfo.mRole = this.getString(R.string.actor);
        }

        actorInfo.mName = response.name;

        if (response.nationalityList != null && response.nationalityList.size() > 0) {
            actorInfo.mArea = response.nationalityList.get(0);
        } else {
            actorInfo.mArea = this.getString(R.string.unknow);
        }
        mInfoView.setActorInfo(actorInfo);
        // Each section is hidden with GONE when its list is null or empty; nothing in this class
        // makes it visible again.
        if (response.refShows == null || response.refShows.size() == 0) {
            mMoviesView.setVisibility(View.GONE);
        } else {
            mMoviesView.setRepresentativeWork(response.refShows);
        }
        if (response.refPersons == null || response.refPersons.size() == 0) {
            mRefPersonView.setVisibility(View.GONE);
        } else {
            mRefPersonView.setRefPersons(response.refPersons);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener and the request both use the instances registered and sent earlier, so
        // neither can call into the views after they are destroyed.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectListener);
        SupportApiBu.api().mtop().cancelReqIf(mRespListener);
    }
}
