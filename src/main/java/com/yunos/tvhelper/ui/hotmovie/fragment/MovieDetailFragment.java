/*
 * Shows the detail page of one program and keeps its favourite state and playback controls in step
 * with a connected TV. create() packs the program id, nav type and immediate-projection flag into
 * arguments, and onViewCreated reads them, builds the title bar and registers the connectivity,
 * device-link and device-ability listeners. requestProgramInfo sends the detail request, which the
 * connectivity listener triggers on WiFi or mobile. Its success handler stores mProgramInfo,
 * switches the LayerLayout to content and builds the RecyclerView adapter, which most later
 * handlers then use. Favourite changes chain an access-token application into mtop requests whose
 * replies set mIsCollected and the title bar icon. Now-playing snapshots from a LAN device enable
 * danmaku and show the current resolution. onDestroyView undoes the registrations and cancels
 * pending requests.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.DanmakuActivity;
import com.yunos.tvhelper.ui.hotmovie.adapter.MovieDetailRecycleAdapter;
import com.yunos.tvhelper.ui.hotmovie.adapter.SequenceAdapter;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuGuideListener;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuLocation;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuModel;
import com.yunos.tvhelper.ui.hotmovie.data.DoubanCommentDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicBooleanResultResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicCancelUserFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicDoubanCommentsReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicDoubanCommentsResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicIsFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicPushUserFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.popup.LoginPromotionPopup;
import com.yunos.tvhelper.ui.hotmovie.popup.ResolutionPopup;
import com.yunos.tvhelper.ui.hotmovie.popup.ReverseLoginPopup;
import com.yunos.tvhelper.ui.hotmovie.util.ResolutionManager;
import com.yunos.tvhelper.ui.hotmovie.widget.DanmakuPopup;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;

/**
 * TV Helper application - single page - movie detail
 */
public class MovieDetailFragment extends PageFragment {

    /**
     * Layer indices for showOneLayer: LAYER_WAIT while the detail request runs (set in initUI),
     * LAYER_CONTENT after it succeeds, and LAYER_EMPTY with no network or after a failed request.
     */
    private final int LAYER_EMPTY = 0;
    private final int LAYER_WAIT = 1;
    private final int LAYER_CONTENT = 2;
    private LayerLayout mLayerContainer;
    /**
     * Sent as the id of the detail request and compared with snapshot program ids in the
     * now-playing listener; set to null in onDestroyView.
     */
    private String mProgramId;
    /**
     * Only the value "limitFree" makes checkTvLoginPopup show a login popup.
     */
    private String mNavType;
    /**
     * True only while the connected player shows this program fullscreen with danmaku support; it
     * gates the guide in checkShowDanmakuguide and seeds each new DanmakuModel.
     */
    private boolean mDanmakuEnable;
    /**
     * Last danmaku toggle state reported by the player, passed to each new DanmakuModel.
     */
    private boolean mDanmakuOn;
    /**
     * Detail response; once it and its show are non-null, requestProgramInfo returns without
     * sending, and most handlers read show fields from it.
     */
    private MtopYoukuGetVideoDetailResp mProgramInfo;
    /**
     * Comments that arrived before an adapter existed; refreshContentView hands them to the
     * adapter it builds.
     */
    private List<DoubanCommentDO> mCommentList;
    private MovieDetailRecycleAdapter mRecyclerAdatper;
    private RecyclerView mDetailRecyclerView;
    private DanmakuModel mDanmakuModel;
    /**
     * When true, refreshContentView schedules one push to the TV at the last saved resolution and
     * then clears the flag, so a later rebuild does not push again.
     */
    private boolean mImmediateProj;
    private DanmakuPopup mDanmakuPopup;
    /**
     * Latest snapshot accepted by handleDefinition; showResolutionList reads its definitions and
     * does nothing while it is null.
     */
    private ImmersivePublic.ImmersivePlayerSnapshot mCurrentSanpshot;

    private LoginPromotionPopup mLoginPopup;

    /**
     * Lets the adapter refresh its rows when device abilities change; registered in onViewCreated
     * only if a DevAbility instance exists.
     */
    private UiAppDef.IDevAbilityListener mDevAbilityListener = new UiAppDef.IDevAbilityListener() {

        @Override
        public void onDevAbilityUpdated() {
            if (mRecyclerAdatper != null) {
                mRecyclerAdatper.notifyDevAbilityChange();
            }
        }
    };


    /**
     * Once mProgramInfo holds a show, requestProgramInfo returns at once, so later connectivity
     * changes send no further detail request.
     */
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            if (type == ConnectivityMgr.ConnectivityType.WIFI || type == ConnectivityMgr.ConnectivityType.MOBILE)
                requestProgramInfo();
        }
    };

    /**
     * onViewCreated reads the three values back under the same keys.
     */
    public static MovieDetailFragment create(String programId, String navType, boolean immediateProj) {
        MovieDetailFragment ret = new MovieDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("programId", programId);
        bundle.putString("navType", navType);
        bundle.putBoolean("immediateProj", immediateProj);
        ret.setArguments(bundle);
        return ret;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        // Passing parent as the root attaches the inflated layout to it.
        inflater.inflate(R.layout.fragment_moviedetail, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MOVIE_DETAL;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing string argument becomes an empty string, so mProgramId is non-null until
        // onDestroyView clears it.
        mProgramId = getArguments().getString("programId", "");
        mNavType = getArguments().getString("navType", "");
        mImmediateProj = getArguments().getBoolean("immediateProj");

        initUI(view);

        // Danmaku stays disabled until a now-playing snapshot enables it.
        mDanmakuEnable = false;
        mDanmakuOn = false;

        // The comm listener registers the now-playing listener once a LAN device link is
        // established.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);

        // With no connectivity the empty layer shows at once; the connectivity listener registered
        // next loads the info once WiFi or mobile appears.
        if (ConnectivityMgr.ConnectivityType.NONE == ConnectivityMgr.getInst().getCurrentConnectivity()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.network_unavailable_msg), Toast.LENGTH_SHORT).show();
            showEmptyView();
        }
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);

        if (DevAbility.haveInst()) {
            DevAbility.getInst().registerListener(mDevAbilityListener);
        }
    }

    /**
     * Puts a back button and a default title back into the title bar when missing, since the
     * scroll listener may have removed the centre title, then shows the empty layer.
     */
    private void showEmptyView() {
        if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.LEFT_1)) {
            titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        }

        if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.CENTER)) {
            titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
            titlebar().center(TitleElem_title.class).setTitle(getString(R.string.movie_detail_default_name));
        }

        mLayerContainer.showOneLayer(LAYER_EMPTY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Handler mHandler = new Handler();

    private Runnable mCollectRunnable = new CollectRunnable(this);

    /**
     * Shows the guide at most once per stored flag: it returns on an established WAN link, and
     * shows only while danmaku is enabled and "is_need_show_danmaku_guide" (default true) is still
     * true. The flag is then written false, so later calls skip the guide.
     */
    public void checkShowDanmakuguide() {
        if(IdcApiBu.api().idcComm().isEstablished()
                && IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevType == IdcPublic.IdcDevType.WAN){
            return;
        }

        if (mDanmakuEnable && SpMgr.getInst().versionSp().getBoolean("is_need_show_danmaku_guide", true)) {
            showDanmakuGuide();
            SpMgr.getInst().versionSp().edit().putBoolean("is_need_show_danmaku_guide", false).apply();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible danmaku guide popup takes the back press and is dismissed; only without it
        // does the page handle back.
        if (mDanmakuPopup != null && mDanmakuPopup.isShowing()) {
            mDanmakuPopup.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the pending delayed jobs (a favourite toggle, the danmaku guide check, a push) so
        // that none runs after the view is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        // the now-playing listener goes too: it reads mProgramId, cleared below
        if (ImmersiveApiBu.api().isImsvAvailable()) {
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }


        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        DevAbility.getInst().unregisterListenerIf(mDevAbilityListener);

        // Cleared only after the now-playing listener, which reads it, has been unregistered.
        mProgramId = null;
        if (mRecyclerAdatper != null) {
            mRecyclerAdatper.freeAdapter();
        }

        // cancel mtop request if needed
        SupportApiBu.api().mtop().cancelReqIf(mCommentsListener);
        SupportApiBu.api().mtop().cancelReqIf(mGetProgramListener);
        SupportApiBu.api().mtop().cancelReqIf(mCancelFavoriteListener);
        SupportApiBu.api().mtop().cancelReqIf(mIsFavoriteListener);
        SupportApiBu.api().mtop().cancelReqIf(mPushUserFavoriteLister);

        // cancel apply access token if needed
        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(accessTokenCbIsFavorite);
        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
    }

    /**
     * Called from onViewCreated before any request. It wires the layer container and the recycler
     * view, puts back, title and favourite button (RIGHT_2) into the title bar, and shows the
     * waiting layer.
     */
    private void initUI(View rootView) {
        mLayerContainer = (LayerLayout) rootView.findViewById(R.id.hm_hotmovie_moviedetail_layer);

        // init title bar
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        mDetailRecyclerView = (RecyclerView) rootView.findViewById(R.id.movie_detail_recylerView);
        titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_2);
        titlebar().r2(TitleElem_imgbtn.class).setClickListener(mOnClickCollectListener);
        mLayerContainer.showOneLayer(LAYER_WAIT);
    }

    /**
     * Click on the resolution text at RIGHT_1, which handleDefinition installs: it reports a
     * "resolution" click with album id and name when known, then opens the list.
     */
    private View.OnClickListener mOnClickResolutionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Properties params = new Properties();
            if (mProgramInfo != null && mProgramInfo.show != null) {
                if (StrUtil.isValidStr(mProgramInfo.show.extShowId)) {
                    params.setProperty("album_id", mProgramInfo.show.extShowId);
                }
                if (StrUtil.isValidStr(mProgramInfo.show.showName)) {
                    params.setProperty("album_name", mProgramInfo.show.showName);
                }
            }

            SupportApiBu.api().ut().ctrlClicked("resolution", params);

            showResolutionList();
        }
    };

    /**
     * Click on the favourite button: it reports a "favorite" click with album id and name when
     * known, then starts the toggle in handleCollect.
     */
    private View.OnClickListener mOnClickCollectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Properties params = new Properties();
            if (mProgramInfo != null && mProgramInfo.show != null) {
                if (StrUtil.isValidStr(mProgramInfo.show.showId)) {
                    params.setProperty("album_id", mProgramInfo.show.showId);
                }
                if (StrUtil.isValidStr(mProgramInfo.show.showName)) {
                    params.setProperty("album_name", mProgramInfo.show.showName);
                }
            }

            SupportApiBu.api().ut().ctrlClicked("favorite", params);

            handleCollect();
        }
    };

    /**
     * Display definition chosen in the popup and not yet confirmed by a snapshot, or empty when
     * none is pending. handleDefinition skips snapshots whose current definition differs from it,
     * so the title text is not reset to the old value before the player has switched.
     */
    private String mPopSelect = "";
    private ResolutionPopup.PopupListener mPopupListener = new ResolutionPopup.PopupListener() {

        // Updates the title text at once, records the choice as pending, saves the raw definition
        // as the last resolution and asks the adapter to push it to the TV.
        @Override
        public void onSelect(String definition) {
            String realShowDefinition = ResolutionManager.getInst().getRealShowDefinition(definition);
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                titlebar().r1(TitleElem_text.class).setText(realShowDefinition);
            }
            synchronized (mPopSelect) {
                mPopSelect = realShowDefinition;
            }
            if (ResolutionManager.haveInst()) {
                ResolutionManager.getInst().saveLastResolution(definition);
            }
            if (mRecyclerAdatper != null) {
                mRecyclerAdatper.handlePrePushTV(definition);
            }
        }
    };

    private void showResolutionList() {
        if (mCurrentSanpshot == null) {
            return;
        }
        // The current definition is passed as a string, e.g. mCurDef 3 gives "3".
        ResolutionPopup popup = new ResolutionPopup(getContext(), mCurrentSanpshot.mSupportDef, "" + mCurrentSanpshot.mCurDef);
        popup.setPopupListener(mPopupListener);
        popup.setCaller(getActivity());
        popup.prepare();
        popup.showAsPopup();
    }

    /**
     * Favourite state as last reported by the server; CollectRunnable reads it to choose between
     * cancel and add.
     */
    private boolean mIsCollected = false;

    /**
     * Without a login, opens the login UI tagged COLLECT and resumes after login. With a login,
     * clicks are debounced: each click removes the pending runnable and reposts it 300 ms later,
     * so two taps 100 ms apart run it once.
     */
    private void handleCollect() {
        if (!AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().showLoginUi(getActivity(), mYkManualLoginHelper,
                    YKLoginTarget.COLLECT);
        } else {
            mHandler.removeCallbacks(mCollectRunnable);
            mHandler.postDelayed(mCollectRunnable, 300);
        }
    }

    /**
     * Passed through the login UI as args[0] so onYkManualLoginComplete knows which action to
     * resume.
     */
    private enum YKLoginTarget {
        COLLECT,
        DANMAKU,
    }

    /**
     * Static and holding a weak reference, so the delayed post in mHandler does not keep the
     * fragment alive; its token callbacks return when the fragment is gone.
     */
    private static final class CollectRunnable implements Runnable {
        private final WeakReference<MovieDetailFragment> mThis;

        public CollectRunnable(MovieDetailFragment fragment) {
            mThis = new WeakReference<MovieDetailFragment>(fragment);
        }

        /**
         * Once a token arrives, cancels the favourite for the show's extShowId; the reply goes to
         * mCancelFavoriteListener.
         */
        private AcctykPublic.IYkApplyAccessTokenCb accessTokenCbForCancel = new AcctykPublic.IYkApplyAccessTokenCb() {
            @Override
            public void onApplyAccessTokenResult(@Nullable String access_token) {
                MovieDetailFragment fragment = mThis.get();
                if (fragment == null) {
                    return;
                }
                TvPublicCancelUserFavoriteReq req = new TvPublicCancelUserFavoriteReq();
                req.showId = fragment.mProgramInfo.show.extShowId;
                req.access_token = access_token;
                SupportApiBu.api().mtop().sendReq(req, TvPublicBooleanResultResp.class, fragment.mCancelFavoriteListener);
            }
        };

        /**
         * Once a token arrives, adds the favourite with show id, name, the login yktk and the
         * first episode's extVideoStrId; the reply goes to mPushUserFavoriteLister.
         */
        private AcctykPublic.IYkApplyAccessTokenCb accessTokenCb = new AcctykPublic.IYkApplyAccessTokenCb() {
            @Override
            public void onApplyAccessTokenResult(@Nullable String access_token) {
                MovieDetailFragment fragment = mThis.get();
                TvPublicPushUserFavoriteReq req = new TvPublicPushUserFavoriteReq();
                if (fragment == null || fragment.mProgramInfo == null || fragment.mProgramInfo.show == null) {
                    return;
                }
                req.showId = fragment.mProgramInfo.show.extShowId;
                req.file_name = fragment.mProgramInfo.show.showName;
                req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
                req.ext_video_str_id = fragment.getExtVideoStrId();
                req.point = "";
                req.access_token = access_token;
                SupportApiBu.api().mtop().sendReq(req, TvPublicBooleanResultResp.class, fragment.mPushUserFavoriteLister);
            }
        };

        @Override
        public void run() {
            if (mThis.get().mIsCollected) {
                AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(accessTokenCbForCancel);
                AcctykApiBu.api().ykToken().applyAccessToken(accessTokenCbForCancel);
            } else {
                AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(accessTokenCb);
                AcctykApiBu.api().ykToken().applyAccessToken(accessTokenCb);
            }
        }

    }

    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {

        @Override
        public boolean needYkRacctLogin() {
            return true;
        }

        // Resumes the tagged action only if the user is now logged in. COLLECT sends a check with
        // needOpt true, which adds the show unless it already is a favourite; DANMAKU opens the
        // danmaku activity with the show name.
        @Override
        public void onYkManualLoginComplete(boolean cancelled, Object... args) {
            super.onYkManualLoginComplete(false, args);

            if (!AcctykApiBu.api().ykLogin().isLogined()) {
                return;
            }

            YKLoginTarget target = (YKLoginTarget) args[0];
            if (target == YKLoginTarget.COLLECT) {
                sendIsProgramFavoriteReq(true);
            } else if (target == YKLoginTarget.DANMAKU) {
                DanmakuActivity.open(getContext(), mProgramInfo.show.showName);
            }
        }
    };

    /**
     * receives the program info requested by program id
     */
    private MtopPublic.IMtopListener<MtopYoukuGetVideoDetailResp> mGetProgramListener = new MtopPublic.IMtopListener<MtopYoukuGetVideoDetailResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopYoukuGetVideoDetailResp mtopResp, MtopPublic.MtopDataSource src) {
            // Storing the response makes requestProgramInfo return early from now on.
            MovieDetailFragment.this.mProgramInfo = mtopResp;

            mLayerContainer.showOneLayer(LAYER_CONTENT);
            refreshContentView(mtopResp);
        }

        // mProgramInfo stays null here, so the next WiFi or mobile change sends the request again.
        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            showEmptyView();
        }
    };

    /**
     * Public, so callers outside this file may trigger it; it sets NEED_ECODE only when a tb login
     * exists.
     */
    public void requestProgramInfo() {
        if (mProgramInfo != null && mProgramInfo.show != null) {
            return;
        }

        MtopYoukuGetVideoDetailReq req = new MtopYoukuGetVideoDetailReq();
        req.id = mProgramId;

        if (AcctApiBu.api().tbLogin().isLogined()) {
            req.NEED_ECODE = true;
        }

        SupportApiBu.api().mtop().sendReq(req, MtopYoukuGetVideoDetailResp.class, mGetProgramListener);
    }

    /**
     * Success hands the comments to refreshCommentView; failure only logs, so no comments appear.
     */
    private MtopPublic.IMtopListener<TvPublicDoubanCommentsResp> mCommentsListener = new MtopPublic.IMtopListener<TvPublicDoubanCommentsResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull TvPublicDoubanCommentsResp tvPublicDoubanCommentsResp, MtopPublic.MtopDataSource src) {
            LogEx.i("MtopPublic", "MtopPublic success");

            MovieDetailFragment.this.refreshCommentView(tvPublicDoubanCommentsResp);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.i("MtopPublic", "MtopPublic onMtopFailed");

        }
    };

    /**
     * mProgramId must parse as a long, since Long.valueOf throws NumberFormatException otherwise.
     */
    private void requestProgramComments() {
        TvPublicDoubanCommentsReq req = new TvPublicDoubanCommentsReq();
        req.pid = Long.valueOf(mProgramId);

        SupportApiBu.api().mtop().sendReq(req, TvPublicDoubanCommentsResp.class, mCommentsListener);
    }

    /**
     * needOpt of the latest favourite check; accessTokenCbIsFavorite copies it into the request.
     */
    private boolean mIsNeedOpt = false;

    /**
     * Without a login, only shows the not-collected icon and leaves mIsCollected as it is. With a
     * login, records needOpt and applies for a token, first cancelling any pending application for
     * the same callback.
     */
    private void sendIsProgramFavoriteReq(boolean needOpt) {
        if (!AcctykApiBu.api().ykLogin().isLogined()) {
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_2)) {
                titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.btn_is_not_collected);
            }
        } else {
            mIsNeedOpt = needOpt;
            AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(accessTokenCbIsFavorite);
            AcctykApiBu.api().ykToken().applyAccessToken(accessTokenCbIsFavorite);
        }
    }

    /**
     * Sends the is-favourite check once a token arrives; it sends nothing while the detail info or
     * its show is missing.
     */
    private AcctykPublic.IYkApplyAccessTokenCb accessTokenCbIsFavorite = new AcctykPublic.IYkApplyAccessTokenCb() {
        @Override
        public void onApplyAccessTokenResult(@Nullable String access_token) {
            if (mProgramInfo == null || mProgramInfo.show == null) {
                return;
            }

            TvPublicIsFavoriteReq req = new TvPublicIsFavoriteReq();
            req.showId = mProgramInfo.show.extShowId;
            req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
            req.access_token = access_token;
            req.needOp = mIsNeedOpt;
            SupportApiBu.api().mtop().sendReq(req, TvPublicBooleanResultResp.class, mIsFavoriteListener);
        }
    };

    /**
     * The branch follows the needOp carried by the request, not mIsNeedOpt, because a later
     * sendIsProgramFavoriteReq call may have overwritten the field while this request was in
     * flight. With needOp false, the icon and mIsCollected mirror the server answer. With needOp
     * true, a show that is not yet a favourite is added through mAccessTokenCb, and one that
     * already is gets the collected icon and is marked collected.
     */
    private MtopPublic.IMtopListener<TvPublicBooleanResultResp> mIsFavoriteListener = new MtopPublic.IMtopListener<TvPublicBooleanResultResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicBooleanResultResp resp, MtopPublic.MtopDataSource src) {
            TvPublicIsFavoriteReq realReq = (TvPublicIsFavoriteReq) req;
            if (!realReq.needOp) {
                if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_2)) {
                    return;
                }
                if (resp.result) {
                    titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.btn_is_collected);
                } else {
                    titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.btn_is_not_collected);
                }
                mIsCollected = resp.result;
            } else {
                if (!resp.result) {
                    AcctykApiBu.api().ykToken().applyAccessToken(mAccessTokenCb);
                } else {
                    mIsCollected = true;
                    if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_2)) {
                        return;
                    }
                    titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.btn_is_collected);
                }
            }
        }

        // A failed check marks the show as not collected, so the next favourite click takes the
        // add branch.
        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            mIsCollected = false;
        }
    };

    /**
     * A guide request runs checkShowDanmakuguide 1000 ms later through mHandler, which
     * onDestroyView clears; an action goes through the login UI to the danmaku activity.
     */
    private DanmakuModel.DanmakuListener mDanmakuListener = new DanmakuModel.DanmakuListener() {
        @Override
        public void onDanmakuGuideShow() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkShowDanmakuguide();
                }
            }, 1000);
        }

        @Override
        public void onAction() {
            startDanmkakuAcitivity();
        }
    };

    /**
     * Used when a needOp check finds the show is not yet a favourite; it sends the same add
     * request as CollectRunnable, with the reply going to mPushUserFavoriteLister.
     */
    private AcctykPublic.IYkApplyAccessTokenCb mAccessTokenCb = new AcctykPublic.IYkApplyAccessTokenCb() {
        @Override
        public void onApplyAccessTokenResult(@Nullable String access_token) {
            TvPublicPushUserFavoriteReq req = new TvPublicPushUserFavoriteReq();
            req.showId = mProgramInfo.show.extShowId;
            req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
            req.point = "";
            req.file_name = mProgramInfo.show.showName;
            req.ext_video_str_id = getExtVideoStrId();
            req.access_token = access_token;
            SupportApiBu.api().mtop().sendReq(req, TvPublicBooleanResultResp.class, mPushUserFavoriteLister);
        }
    };

    private MtopPublic.IMtopListener<TvPublicBooleanResultResp> mCancelFavoriteListener = new MtopPublic.IMtopListener<TvPublicBooleanResultResp>() {
        // A true result means the favourite was removed: the not-collected icon is shown and
        // mIsCollected becomes false. A false result leaves mIsCollected true.
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicBooleanResultResp resp, MtopPublic.MtopDataSource src) {
            if (resp.result && titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_2)) {
                titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.btn_is_not_collected);
            }
            mIsCollected = !resp.result;
        }

        // A failed cancel shows a toast and leaves mIsCollected and the icon unchanged.
        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            Toast.makeText(getContext(), getContext().getString(R.string.cancel_favorite_failed), Toast.LENGTH_SHORT).show();
        }
    };

    private MtopPublic.IMtopListener<TvPublicBooleanResultResp> mPushUserFavoriteLister = new MtopPublic.IMtopListener<TvPublicBooleanResultResp>() {
        // mIsCollected ends equal to resp.result; a true result also shows the collected icon when
        // RIGHT_2 exists.
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicBooleanResultResp resp, MtopPublic.MtopDataSource src) {
            if (resp.result) {
                mIsCollected = true;
                if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_2)) {
                    return;
                }
                titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.btn_is_collected);
            }
            mIsCollected = resp.result;
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            Toast.makeText(getContext(), getContext().getString(R.string.favorite_failed), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns the first episode's extVideoStrId, or null when the info, the episode list or its
     * playInfo is missing or the list is empty.
     */
    private String getExtVideoStrId() {
        if (mProgramInfo != null && mProgramInfo.mSeqList != null && mProgramInfo.mSeqList.size() > 0 && mProgramInfo.mSeqList.get(0).playInfo != null) {
            return mProgramInfo.mSeqList.get(0).playInfo.extVideoStrId;
        }

        return null;
    }

    /**
     * Runs on each successful detail reply. It checks the favourite state without acting, builds a
     * new DanmakuModel and adapter from the current danmaku flags, hands over early comments, then
     * attaches a vertical layout and the scroll listener. It ends with the login popup check and,
     * for immediateProj, a push 1000 ms later at the last saved resolution.
     */
    private void refreshContentView(MtopYoukuGetVideoDetailResp result) {
        sendIsProgramFavoriteReq(false);
        mDanmakuModel = new DanmakuModel(mDanmakuEnable, mDanmakuOn, mDanmakuListener);
        mRecyclerAdatper = new MovieDetailRecycleAdapter(getActivity(), result, mDanmakuModel);
        mRecyclerAdatper.setSeqSlectorLitener(mSequenceListener);
        if (mCommentList != null && mCommentList.size() > 0) {
            mRecyclerAdatper.setCommentList(mCommentList);
        }
        mDetailRecyclerView.setAdapter(mRecyclerAdatper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDetailRecyclerView.setLayoutManager(layoutManager);
        mDetailRecyclerView.addOnScrollListener(mRecyclerScrollListener);

        checkTvLoginPopup();

        if (mImmediateProj) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerAdatper.handlePrePushTV(ResolutionManager.getInst().getLastResolution());
                }
            }, 1000);
            mImmediateProj = false;
        }
    }

    /**
     * Acts only for navType "limitFree": the reverse login popup when logged in with an
     * established device link, otherwise the normal login promotion popup.
     */
    private void checkTvLoginPopup() {
        if (!StrUtil.isValidStr(mNavType) || !mNavType.equals("limitFree")) {
            return;
        }

        if (AcctykApiBu.api().ykLogin().isLogined() && IdcApiBu.api().idcComm().isEstablished()) {
            showReverseLoginPopup();
        } else {
            showNormalLoginPopup();
        }
    }

    /**
     * Ignores null or empty results; otherwise gives the comments to the adapter, or keeps them in
     * mCommentList until refreshContentView builds one.
     */
    private void refreshCommentView(TvPublicDoubanCommentsResp result) {
        if (result == null || result.comments == null || result.comments.size() == 0) {
            return;
        }

        if (mRecyclerAdatper != null) {
            mRecyclerAdatper.setCommentList(result.comments);
        } else {
            mCommentList = result.comments;
        }
    }


    private SequenceAdapter.SelectListener mSequenceListener = new SequenceAdapter.SelectListener() {
        @Override
        public void onSelect(int position) {
            if (mProgramInfo.mSeqList.size() <= position)
                return;

            if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                return;
            }
        }
    };


    /**
     * Goes through the login UI with the DANMAKU tag; mYkManualLoginHelper opens the danmaku
     * activity once the user is logged in.
     */
    public void startDanmkakuAcitivity() {
        AcctykApiBu.api().ykLogin().showLoginUi(getActivity(), mYkManualLoginHelper,
                YKLoginTarget.DANMAKU);
    }

    /**
     * Places the guide at the adapter's danmaku row location over the page view; it is kept in
     * mDanmakuPopup so onBackPressed can dismiss it.
     */
    private void showDanmakuGuide() {
        DanmakuLocation location = mRecyclerAdatper.getDanmuLocation();
        mDanmakuPopup = new DanmakuPopup(getActivity(), location);
        mDanmakuPopup.setOutsideTouchable(false);
        mDanmakuPopup.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
        mDanmakuPopup.setGuideClickListener(new DanmakuGuideListener() {
            @Override
            public void onClickShowEditView() {
                startDanmkakuAcitivity();
            }

            @Override
            public void onClickSwitcherView() {
                mRecyclerAdatper.switchDanmaku();
            }
        });
    }

    /**
     * Shows the show name as centre title once the first visible position is 1 or more, i.e. the
     * top item has scrolled away. Position 0, or -1 when nothing is visible, removes the centre
     * title.
     */
    private RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

            int firstPosition = llm.findFirstVisibleItemPosition();
            if (firstPosition >= 1) {
                if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.CENTER)) {
                    titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
                }
                titlebar().center(TitleElem_title.class).setTitle(mProgramInfo.show.showName);
            } else {
                if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.CENTER)) {
                    titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.CENTER);
                }
            }
        }
    };

    /**
     * Accepts only snapshots of this show's extShowId; another program removes the resolution text
     * at RIGHT_1. An empty definition list leaves the title bar unchanged. While a popup choice is
     * pending, snapshots with a different current definition are skipped, and a matching one
     * clears the pending choice.
     */
    private void handleDefinition(ImmersivePublic.ImmersivePlayerSnapshot result) {
        if (mProgramInfo == null || mProgramInfo.show == null) {
            return;
        }
        if (!result.mProgramId.equals(mProgramInfo.show.extShowId)) {
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
            }
            return;
        }
        if (result.mSupportDef == null || result.mSupportDef.size() == 0) {
            return;
        }
        String realShowDefinition = ResolutionManager.getInst().getRealShowDefinition("" + result.mCurDef);
        synchronized (mPopSelect) {
            if (StrUtil.isValidStr(mPopSelect)) {
                if (!realShowDefinition.equals(mPopSelect)) {
                    return;
                }
            }
        }

        // The text element and its click listener are created only once; later snapshots just
        // update the text.
        if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
            titlebar().setElemAt(new TitleElem_text(),
                    TitlebarDef.TitlebarRoomId.RIGHT_1);
            titlebar().r1(TitleElem_text.class).setClickListener(mOnClickResolutionListener);
        }
        titlebar().r1(TitleElem_text.class).setText(realShowDefinition);
        titlebar().r1(TitleElem_text.class).setTextColor(R.color.textcolor2_4);

        // This edits the snapshot's own list, which is stored next and later given to the
        // resolution popup.
        if (result.mSupportDef != null && result.mSupportDef.contains("5")) {
            result.mSupportDef.remove("5");
        }

        mPopSelect = "";
        mCurrentSanpshot = result;
    }

    /**
     * Registers the now-playing listener only when the established device is on the LAN and the
     * page has a now bar; a disconnect unregisters it under the same now-bar condition.
     */
    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            if (IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevType == IdcPublic.IdcDevType.LAN && haveNowbar()) {
                ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
            }
        }

        @Override
        public void onDisconnected() {
            if (ImmersiveApiBu.api().isImsvAvailable() && haveNowbar()) {
                ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
            }
        }
    };

    /**
     * bSupportDanmaku keeps the flag from the last video detail, which onPlayerSnapshot needs, so
     * a detail must arrive before a snapshot can enable danmaku.
     */
    private ImmersivePublic.IImmersiveNowplayingListener mImsvNpListener = new ImmersivePublic.IImmersiveNowplayingListener() {

        boolean bSupportDanmaku = false;

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail vd) {
            bSupportDanmaku = vd.mSupportDanmaku;
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {

            if(IdcApiBu.api().idcComm().isEstablished()
                    && IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevType == IdcPublic.IdcDevType.WAN){
                return;
            }

            // All three must hold: same program id, fullscreen mode and danmaku support; any other
            // snapshot disables danmaku.
            if (mProgramId.equals(snapshot.mProgramId) && ImmersivePublic.ImmersivePlayerMode.FULLSCREEN == snapshot.mPlayerMode && bSupportDanmaku) {
                if (mRecyclerAdatper != null) {
                    mRecyclerAdatper.enableDanmaku(true);
                }
                mDanmakuEnable = true;
            } else {
                if (mRecyclerAdatper != null) {
                    mRecyclerAdatper.enableDanmaku(false);
                }
                mDanmakuEnable = false;
            }
            handleDefinition(snapshot);
        }

        // Updates the adapter if one exists and the field, so an adapter built later starts in the
        // same state.
        @Override
        public void onDanmakuToggle(boolean danmakuOn) {
            if (mRecyclerAdatper != null) {
                mRecyclerAdatper.DanmakuToggle(danmakuOn);
            }
            mDanmakuOn = danmakuOn;
        }

        @Override
        public void onExitPlaying() {
            if (mRecyclerAdatper != null) {
                mRecyclerAdatper.enableDanmaku(false);
            }
            mDanmakuEnable = false;
        }

        @Override
        public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo si) {

        }
    };

    /**
     * The popup is kept in mLoginPopup and ignores touches outside it.
     */
    private void showNormalLoginPopup() {
        mLoginPopup = new LoginPromotionPopup();
        mLoginPopup.setCaller(getActivity());
        PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
        opt.setCloseOnTouchOutside(false);
        mLoginPopup.prepare(opt);
        mLoginPopup.showAsPopup();
    }

    /**
     * Like the normal login popup, it does not close on an outside touch.
     */
    private void showReverseLoginPopup() {
        ReverseLoginPopup dialog = new ReverseLoginPopup();
        dialog.setCaller(getActivity());
        PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
        opt.setCloseOnTouchOutside(false);
        dialog.prepare(opt);
        dialog.showAsPopup();
    }
}
