/*
 * Runs a keyword search and shows the results grouped by category in a LayerLayout whose layers
 * are content, empty and waiting. The caller sets the categories with setSearchTargets once the
 * view exists, then calls doSearch, which registers a connectivity listener. Each connected
 * callback shows the waiting layer and sends one MTOP search request, while a NONE callback
 * cancels the request and drives the failure path. A successful response rebuilds one category
 * view per requested target with a non-empty list, picks the content or empty layer and commits a
 * search event; cancelSearchIf reuses the NONE path to reset the screen.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.MtopPublic.IMtopDo;
import com.yunos.tvhelper.support.api.MtopPublic.IMtopListener;
import com.yunos.tvhelper.support.api.MtopPublic.MtopBaseReq;
import com.yunos.tvhelper.support.api.MtopPublic.MtopDataSource;
import com.yunos.tvhelper.support.api.MtopPublic.MtopErr;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk.SearchTarget;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.UiAppDef.OpCellParam;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef.OpUtParam_ctrl;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearchAllReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearchAllResp;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearch_app;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearch_game;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearch_program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SearchResultFragment extends BaseFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    // ///////
    // create view

    private static final int LAYER_CONTENT = 0;
    /**
     * These are the indexes of the child layers in the LayerLayout; the empty and waiting layers
     * are passed to setGoldenGravityLayers when the view is created.
     */
    private static final int LAYER_EMTPY = 1;
    private static final int LAYER_WAITING = 2;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, //
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLayers = view(LayerLayout.class);
        mLayers.setGoldenGravityLayers(LAYER_EMTPY, LAYER_WAITING);

        mCategoriesContainer = (ViewGroup) view().findViewById(R.id.search_result_categories);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling comes before the view fields are nulled because it runs onMtopFailed, which
        // clears mCategoriesContainer and switches mLayers.
        cancelSearchIf();

        mCategoriesContainer = null;
        mLayers = null;
    }

    // ///////
    // public methods

    public void setSearchTargets(SearchTarget... targets) {
        AssertEx.logic(null != targets && targets.length > 0);
        // The target order set here is the order in which categories appear in each result; a
        // target listed twice would get its category installed twice.
        AssertEx.logic(stat().haveView());

        mTargets = Collections.unmodifiableList(Arrays.asList(targets));
    }

    public void doSearch(String keyword) {
        AssertEx.logic(StrUtil.isValidStr(keyword));
        // Any earlier search is cancelled first, so its pending request is dropped and the screen
        // is reset to the empty layer before the new keyword is stored.
        cancelSearchIf();

        mKeyword = keyword;
        // The request goes out from the listener, so a later switch between connected states sends
        // the same keyword again.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    public void cancelSearchIf() {
        // Faking a NONE change cancels any pending request and shows the empty layer through the
        // same code the listener uses.
        mConnListener.onConnectivityChanged(ConnectivityType.NONE);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        mKeyword = null;
    }

    // ///////
    // private methods

    private List<SearchTarget> mTargets;

    private ConnectivityMgr.IConnectivityListener mConnListener =
            //
            new ConnectivityMgr.IConnectivityListener() {
                @Override
                public void onConnectivityChanged(ConnectivityType type) {
                    // A request is built even on the NONE path, where its only use is as the
                    // argument to onMtopFailed.
                    MtopTaSearchAllReq req = new MtopTaSearchAllReq();
                    req.keyword = mKeyword;

                    if (ConnectivityType.NONE != type) {
                        mLayers.showOneLayer(LAYER_WAITING);

                        SupportApiBu.api().mtop() //
                                .sendReq(req, MtopTaSearchAllResp.class, mMtopListener);
                    }

                    else {
                        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
                        // Reporting the failure locally leaves the screen on the empty layer
                        // instead of the waiting one.
                        mMtopListener.onMtopFailed(req, MtopPublic.MtopErr.ERR_TVH_UNDEFINE);
                    }
                }
            };

    private IMtopListener<MtopTaSearchAllResp> mMtopListener =
            //
            new IMtopListener<MtopTaSearchAllResp>() {
                @Override
                public void onMtopSucc(MtopBaseReq req, //
                        @NonNull MtopTaSearchAllResp resp, MtopDataSource src) {

                    // Gathers one entry per non-empty category: the target's string form, '=', the
                    // list size and a trailing comma. With VIDEO and APP requested, 3 programs and
                    // 2 apps, the value holds two entries and keeps the last comma.
                    String resultClassStr = "";

                    // installCategory appends views, so the old categories must be removed first.
                    mCategoriesContainer.removeAllViews();

                    for (SearchTarget target : mTargets) {
                        if (SearchTarget.VIDEO == target) {
                            if (null != resp.programList && resp.programList.size() > 0) {
                                installCategory(SearchTarget.VIDEO, resp.programList);
                                resultClassStr += (target + "=" + resp.programList.size() + ",");
                            }
                        }

                        else if (SearchTarget.GAME == target) {
                            if (null != resp.gameList && resp.gameList.size() > 0) {
                                installCategory(SearchTarget.GAME, resp.gameList);
                                resultClassStr += (target + "=" + resp.gameList.size() + ",");
                            }
                        }

                        else if (SearchTarget.APP == target) {
                            if (null != resp.appList && resp.appList.size() > 0) {
                                installCategory(SearchTarget.APP, resp.appList);
                                resultClassStr += (target + "=" + resp.appList.size() + ",");
                            }
                        }
                    }

                    mLayers.showOneLayer(mCategoriesContainer.getChildCount() > 0 //
                            ? LAYER_CONTENT : LAYER_EMTPY);

                    Properties prop = new Properties();
                    prop.setProperty("keyword", mKeyword);
                    prop.setProperty("result_class", resultClassStr);
                    SupportApiBu.api().ut().commitEvt( //
                            UtPublic.UtEvt.SUCC_SEARCH, prop);
                }

                @Override
                public void onMtopFailed(MtopBaseReq req, MtopErr err) {
                    // A failure shows the empty layer and, unlike success, commits no search
                    // event.
                    mCategoriesContainer.removeAllViews();
                    mLayers.showOneLayer(LAYER_EMTPY);
                }
            };

    private LayerLayout mLayers;
    private String mKeyword;

    private ViewGroup mCategoriesContainer;

    /**
     * Appends one titled category view to the container and fills it with one cell parameter per
     * item, each built by getOpParam.
     */
    private void installCategory(SearchTarget target, List<? extends IMtopDo> data) {
        LogEx.i(tag(), "hit, target: " + target);

        ArrayList<OpCellParam> opParams = new ArrayList<>();
        OpCellParam param;

        // set category-view
        View.inflate(activity(), R.layout.search_category_view, mCategoriesContainer);
        // View.inflate with a root attaches the new view and returns the root, so the new category
        // is fetched as the container's last child. This cast holds only while the layout's root
        // is a SearchCategoryView.
        SearchCategoryView view = (SearchCategoryView) mCategoriesContainer.getChildAt( //
                mCategoriesContainer.getChildCount() - 1);
        {
            view.setTitle(getNameForSearchTarget(target));

            // Only the first category gets its top margin set equal to its bottom margin; later
            // ones keep the layout's own top margin.
            if (1 == mCategoriesContainer.getChildCount()) {
                MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
                lp.topMargin = lp.bottomMargin;
            }

            for (IMtopDo obj : data) {
                // The position comes from indexOf, so an item equal to an earlier one gets the
                // earlier position.
                param = getOpParam(obj, data.indexOf(obj));
                opParams.add(param);
            }
        }
        view.setContent(opParams);
    }

    /**
     * Maps one result item to a cell. Programs get ratio 66 and open a video detail by id, while
     * games and apps get ratio 100 and open a detail page by package name. Each cell also carries
     * tracking data.
     */
    private UiAppDef.OpCellParam getOpParam(IMtopDo obj, int index) {
        UiAppDef.OpCellParam param;
        param = new UiAppDef.OpCellParam();

        if (obj instanceof MtopTaSearch_program) {
            MtopTaSearch_program pg = (MtopTaSearch_program) obj;

            param.ratio = 66;
            param.img = pg.picUrl;
            param.title = pg.name;

            param.bizType = UiAppDef.OpBizType.VIDEO_DETAIL;
            param.extra = OpUtils.createOpExtra_videoDetail(pg.id);
        }

        else if (obj instanceof MtopTaSearch_game) {
            MtopTaSearch_game game = (MtopTaSearch_game) obj;

            param.ratio = 100;
            param.img = game.icon;
            param.title = game.name;

            param.bizType = UiAppDef.OpBizType.GAME_DETAIL;
            param.extra = OpUtils.createOpExtra_gameDetail(game.packageName);
        }

        else if (obj instanceof MtopTaSearch_app) {
            MtopTaSearch_app app = (MtopTaSearch_app) obj;

            param.ratio = 100;
            param.img = app.icon;
            param.title = app.name;

            param.bizType = UiAppDef.OpBizType.APP_DETAIL;
            param.extra = OpUtils.createOpExtra_appDetail(app.packageName);
        }

        else {
            AssertEx.logic(false);
            param = null;
        }

        {
            // The tracking data records the keyword, the biz type name, the item's position in its
            // list and its title, under control name search_result.
            OpUtParam_ctrl ut = new OpUtParam_ctrl();
            ut.mCtrl = "search_result";
            ut.mProp.setProperty("text", mKeyword);
            ut.mProp.setProperty("search_result_category", param.bizType.name());
            ut.mProp.setProperty("search_result_pos", String.valueOf(index));
            ut.mProp.setProperty("search_result_title", param.title);

            param.ut = ut;
        }

        return param;
    }

    /**
     * Maps each of the three search targets to its title string resource.
     */
    private String getNameForSearchTarget(SearchTarget target) {
        int resId = -1;

        if (SearchTarget.VIDEO == target) {
            resId = R.string.search_target_video;
        }

        else if (SearchTarget.GAME == target) {
            resId = R.string.search_target_game;
        }

        else if (SearchTarget.APP == target) {
            resId = R.string.search_target_app;
        }

        else {
            AssertEx.logic(false);
        }

        return getResources().getString(resId);
    }
}
