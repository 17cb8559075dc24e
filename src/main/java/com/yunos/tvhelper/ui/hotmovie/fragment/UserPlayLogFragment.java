/*
 * Shows the user's play history as a three-column grid and lets the user clear it. Each resume,
 * and each connectivity change, picks a source: the local list from UserPlayLogManager when there
 * is no network or no login, otherwise the remote list. The remote path first applies for an
 * access token; that callback sends the list request, and its result is topped up with local
 * entries before display. mLayerContainer switches between the empty, loading and content layers,
 * and the title bar's delete element exists only while content is shown. Pressing delete opens a
 * confirmation dialog whose positive button clears both the local and the remote history.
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
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_delete;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.UserPlayLogAdapter;
import com.yunos.tvhelper.ui.hotmovie.config.UserDataConfig;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicBooleanResultResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicCleanPlayLogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListPlayLogResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserPlaylogReq;
import com.yunos.tvhelper.ui.hotmovie.util.GridItemDecoration;
import com.yunos.tvhelper.ui.hotmovie.util.UserPlayLogManager;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPlayLogFragment extends PageFragment {

    /**
     * Layer indexes passed to mLayerContainer.showOneLayer; the load layer is shown before each
     * refresh and is replaced by the empty or content layer.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_LOAD = 1;
    private static final int LAYER_CONTENT = 2;

    private LayerLayout mLayerContainer;

    private RecyclerView mRecyclerView;
    private UserPlayLogAdapter mAdapter;

    /**
     * Token from the latest access-token callback. clearPlayLog reuses it for the clean request,
     * so it stays null until a remote refresh has received a token.
     */
    private String mAccessToken;
    /**
     * Created with the fragment, but initUI must bind it to the activity and prepare it before the
     * click listener can show it.
     */
    private AppDlg mCleanConfirmDlg = new AppDlg();

    /**
     * Makes the same source choice as onResume. No network reads the local log; Wi-Fi or mobile
     * reads the remote list only when logged in. Any other connectivity type is ignored.
     */
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            if (type == ConnectivityMgr.ConnectivityType.NONE) {// 网络断开
                refreshPlayLogFromLocal();
            } else if (type == ConnectivityMgr.ConnectivityType.WIFI
                    || type == ConnectivityMgr.ConnectivityType.MOBILE) {

                if (AcctykApiBu.api().ykLogin().isLogined()) {
                    refreshPlayLogFromMtop();
                } else {
                    refreshPlayLogFromLocal();
                }

            }
        }
    };
    /**
     * The token may be null, yet the list request is still sent with it. The token is stored only
     * after the request is sent, so a later clear uses the most recent token.
     */
    AcctykPublic.IYkApplyAccessTokenCb mAccessTokenCb = new AcctykPublic.IYkApplyAccessTokenCb() {
        @Override
        public void onApplyAccessTokenResult(@Nullable String access_token) {
            // 发送MTop请求
            TvPublicListUserPlaylogReq req = new TvPublicListUserPlaylogReq();

            req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
            req.limit = 100;
            req.tag = 0;
            req.access_token = access_token;
            req.onlyYouku=1;
            SupportApiBu.api().mtop().sendReq(req, TvPublicListPlayLogResp.class, mTopListener);

            mAccessToken = access_token;

        }
    };

    /**
     * On success, showMtopPlayLog merges and displays the list. On failure, the empty view is
     * shown with no fallback to local data.
     */
    private MtopPublic.IMtopListener<TvPublicListPlayLogResp> mTopListener = new MtopPublic.IMtopListener<TvPublicListPlayLogResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicListPlayLogResp resp, MtopPublic.MtopDataSource source) {
            showMtopPlayLog(resp.list);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            showEmptyView();
        }
    };
    /**
     * Records the UT click, then fills in and shows the confirmation dialog only when canShow
     * returns true.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SupportApiBu.api().ut().ctrlClicked("CLEAR_PLAYLOG");
            if (UserPlayLogFragment.this.mCleanConfirmDlg.canShow()) {
                UserPlayLogFragment.this.mCleanConfirmDlg.setDlgListener(UserPlayLogFragment.this.mCleanDlgListener)
                    .dlgView().setTitle(getResources().getString(R.string.clean_history_title))
                    .setMsg(getResources().getString(R.string.clean_history_msg)).btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);
                UserPlayLogFragment.this.mCleanConfirmDlg.showAsPopup();
            }
        }
    };

    /**
     * Clears only on the positive button and only while stat().haveView() holds, because
     * clearPlayLog switches layers and edits the title bar.
     */
    private DlgDef.IAppDlgListener mCleanDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object data) {
            if (UserPlayLogFragment.this.stat().haveView() && DlgDef.DlgBtnId.POSITIVE == btnId) {
                clearPlayLog();
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    /**
     * On success the empty view stays. On failure the remote list is fetched again, so the page
     * shows whatever the server still holds.
     */
    private MtopPublic.IMtopListener<TvPublicBooleanResultResp> mMtopCleanListener = new MtopPublic.IMtopListener<TvPublicBooleanResultResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicBooleanResultResp resp, MtopPublic.MtopDataSource source) {
            showEmptyView();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            refreshPlayLogFromMtop();
        }
    };

    public static UserPlayLogFragment create() {
        return new UserPlayLogFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_history, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.HISTORY;
    }

    /**
     * The connectivity listener registered here is unregistered in onDestroyView. It can fire any
     * time after this point, so initUI must already have set mLayerContainer and mRecyclerView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
            .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        initUI(view);

        String title = getString(R.string.title_bar_movie_history);
        titlebar().center(TitleElem_title.class).setTitle(title);

        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
    }

    private void initUI(View view) {
        mLayerContainer = (LayerLayout) view.findViewById(R.id.hm_history_layer);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.history_recylerView);
        this.mCleanConfirmDlg.setCaller(getActivity());
        this.mCleanConfirmDlg.prepare();
    }

    /**
     * Reloads on every resume, so changes made elsewhere, such as a login, show up when the user
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 先判断是否有网络,如果有网络再判断是否有账户;
        // 有网络并且有账号时,拉取mtop数据
        if (ConnectivityMgr.getInst().getCurrentConnectivity().equals(ConnectivityMgr.ConnectivityType.NONE)) {

            refreshPlayLogFromLocal();

        } else {
            if (AcctykApiBu.api().ykLogin().isLogined()) {

                refreshPlayLogFromMtop();
            } else {

                refreshPlayLogFromLocal();
            }
        }
    }

    /**
     * The load layer is replaced at once by the empty or content layer. initRecyclerView runs
     * first because mAdapter is null on the first call.
     */
    private void refreshPlayLogFromLocal() {
        mLayerContainer.showOneLayer(LAYER_LOAD);
        initRecyclerView();
        if ((UserPlayLogManager.getPlayLogList() == null) || (UserPlayLogManager.getPlayLogList().size() == 0)) {
            showEmptyView();
        } else {
            showContentView();
            mAdapter.setUserProgramList(UserPlayLogManager.getPlayLogList());
        }
    }

    /**
     * One-time setup guarded by mAdapter being null, which keeps later calls from adding a second
     * item decoration. The decoration and the GridLayoutManager both use a span count of 3.
     */
    private void initRecyclerView() {
        if (mAdapter == null) {
            mAdapter = new UserPlayLogAdapter(getContext());
            RecyclerView.ItemDecoration itemDecoration = new GridItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.movie_item_space), 3);
            mRecyclerView.addItemDecoration(itemDecoration);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Cancels any pending apply for mAccessTokenCb before starting a new one, so overlapping
     * refreshes leave only one token callback waiting.
     */
    private void refreshPlayLogFromMtop() {
        mLayerContainer.showOneLayer(LAYER_LOAD);

        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
        AcctykApiBu.api().ykToken().applyAccessToken(mAccessTokenCb);

    }

    /**
     * Fills a short remote list from the local log, skipping entries whose showId is already
     * present. For example, remote [A,B], local [B,C,D] and a cap of 3 give A,B,C. The size check
     * follows each add, so the merge stops exactly at the cap. If the remote list is already at or
     * above the cap, nothing is merged. The list passed in is changed in place.
     */
    private void showMtopPlayLog(List<UserProgramDO> list) {
        //如果网络拉回来的列表不满，就从本地追加一部分回来
        if (list.size() < UserDataConfig.PLAY_LOG_MAX) {
            List<UserProgramDO> listPlaylog = UserPlayLogManager.getPlayLogList();
            if ((listPlaylog != null) && (listPlaylog.size() != 0)) {
                Map<String, String> map = new HashMap<>();
                for (UserProgramDO userProgramDO : list) {
                    map.put(userProgramDO.showId, userProgramDO.showId);
                }
                for (UserProgramDO userProgramDO : listPlaylog) {

                    if (!map.containsKey(userProgramDO.showId)) {
                        list.add(userProgramDO);
                    }
                    if (list.size() >= UserDataConfig.PLAY_LOG_MAX) {
                        break;
                    }
                }
            }
        }
        // An empty list after merging counts as no history.
        if (list.size() == 0) {
            showEmptyView();
        } else {
            showContentView();
            // Needed here because a remote result can arrive before any local refresh has created
            // the adapter.
            initRecyclerView();
            mAdapter.setUserProgramList(list);
        }
    }

    private void showContentView() {

        mLayerContainer.showOneLayer(LAYER_CONTENT);
        // Adds the delete element only when the right slot is empty. The click listener is
        // reattached every time.
        if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
            titlebar().setElemAt(new TitleElem_delete(), TitlebarDef.TitlebarRoomId.RIGHT_1);
        }
        titlebar().r1(TitleElem_delete.class).setClickListener(mClickListener);
    }

    private void showEmptyView() {

        mLayerContainer.showOneLayer(LAYER_EMPTY);

        // Removing the delete element leaves the empty page with no clear action.
        if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
        }
    }

    /**
     * The remote clean is sent only when logged in and uses mAccessToken from the last list fetch.
     */
    private void clearPlayLog() {
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            TvPublicCleanPlayLogReq req = new TvPublicCleanPlayLogReq();

            req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
            req.access_token = mAccessToken;
            SupportApiBu.api().mtop().sendReq(req, TvPublicBooleanResultResp.class, mMtopCleanListener);

        }

        // The local history key is removed whether or not the user is logged in. The view empties
        // at once without waiting for the remote result; if that request fails, mMtopCleanListener
        // reloads the remote list.
        SpMgr.getInst().removeKey(SpMgr.getInst().foreverSp(), UserDataConfig.PLAY_LOG, false);
        showEmptyView();

        // UT
        SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_CLEAR, null);

    }

    /**
     * Cancels both request listeners and the token callback and unregisters the connectivity
     * listener, so none of them reaches the destroyed layer container or title bar.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SupportApiBu.api().mtop().cancelReqIf(mTopListener);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);

        SupportApiBu.api().mtop().cancelReqIf(mMtopCleanListener);
        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
    }

}
