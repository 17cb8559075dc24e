/*
 * Shows a person's detail page. The person id and identity string are read back from the fragment
 * arguments. When there is no network, the page shows the empty layer and sends nothing; otherwise
 * it shows the waiting layer and sends a person-info request. On success it switches to the
 * content layer and fills a vertical list from the response, with the identity string attached. On
 * failure it returns to the empty layer, and the pending request is cancelled when the view is
 * destroyed.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.ActorDetailRecyclerAdapter;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetArtistPersonInfoReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetArtistPersonInfoResp;

public class ActorFragment extends PageFragment {

    /**
     * Indices passed to LayerLayout.showOneLayer to choose the single visible layer: empty
     * (offline or request failed), waiting (request in flight) or content (response shown).
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;
    private final String TAG = LogEx.tag(this);

    private RecyclerView mActorRecycleview;
    private LayerLayout mLayerContainer;

    /**
     * Both are filled from the arguments in onViewCreated; mPersonId goes into the request and
     * mIdentify is written into the response before the adapter is built.
     */
    private String mPersonId;
    private String mIdentify;

    /**
     * The two values go into a Bundle under the keys "personId" and "identify", which
     * onViewCreated reads back with the same keys, so the keys must stay in step.
     */
    public static ActorFragment create(String personId, String identify) {
        ActorFragment af = new ActorFragment();
        Bundle b = new Bundle();
        b.putString("personId", personId);
        b.putString("identify", identify);
        af.setArguments(b);
        return af;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.inflate(R.layout.fragment_actor_staff, viewGroup);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MOVIE_ACTOR;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The title element is installed in the center room first, so the
        // center(TitleElem_title.class) lookup on the following lines finds it and can set the
        // text.
        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        String title = getString(R.string.title_bar_actor_detail);
        titlebar().center(TitleElem_title.class).setTitle(title);

        // The arguments are read before initUI, because initUI may send the request at once and
        // the request needs mPersonId.
        mPersonId = getArguments().getString("personId");
        mIdentify = getArguments().getString("identify");
        initUI(v);
    }

    private void initUI(View view) {
        mLayerContainer = (LayerLayout) view.findViewById(R.id.hm_actor_staff_layer);
        mActorRecycleview = (RecyclerView) view.findViewById(R.id.actor_detail_recylerView);

        // When offline, no request is sent and this fragment makes no retry, so the empty layer
        // stays until the fragment's view is created again.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        } else {
            mLayerContainer.showOneLayer(LAYER_WAIT);
            requestArtistPersonInfo();
        }
    }

    /**
     * The reply comes back through mRespListener, the same object onDestroyView uses to cancel the
     * request.
     */
    private void requestArtistPersonInfo() {
        MtopTaGetArtistPersonInfoReq req = new MtopTaGetArtistPersonInfoReq();
        req.person_id = mPersonId;
        SupportApiBu.api().mtop().sendReq(req, MtopTaGetArtistPersonInfoResp.class, mRespListener);
    }

    /**
     * The listener is kept in a field so that sendReq and cancelReqIf receive the same instance
     * and cancellation can match it.
     */
    private MtopPublic.IMtopListener<MtopTaGetArtistPersonInfoResp> mRespListener = new MtopPublic.IMtopListener<MtopTaGetArtistPersonInfoResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaGetArtistPersonInfoResp mtopRespDo, MtopPublic.MtopDataSource emSource) {
            mLayerContainer.showOneLayer(LAYER_CONTENT);
            refreshView(mtopRespDo);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        }
    };

    /**
     * Each call builds a new adapter and layout manager. The identity from the arguments is stored
     * on the response object, so the adapter gets it as part of resp rather than as a separate
     * parameter.
     */
    private void refreshView(MtopTaGetArtistPersonInfoResp resp) {
        LinearLayoutManager layoutManage = new LinearLayoutManager(getActivity());
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        resp.identify = mIdentify;
        ActorDetailRecyclerAdapter adapter = new ActorDetailRecyclerAdapter(getActivity(), resp);
        mActorRecycleview.setAdapter(adapter);
        mActorRecycleview.setLayoutManager(layoutManage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any request still tied to mRespListener, so its callbacks do not call
        // showOneLayer or set an adapter on views that have been torn down.
        SupportApiBu.api().mtop().cancelReqIf(mRespListener);
    }

}
