/*
 * Fills a grid of local-app cells, three per row, from a network request and falls back to the
 * cached response. Connectivity changes drive the flow: any connected type sends the request,
 * while NONE cancels it and goes through the failure path. That path asks for the cached response
 * when nothing is shown yet. Both results arrive in onMtopSucc, where checkNeedInstall compares
 * the new source with mMtopDataSource so a network result replaces cached content but never the
 * reverse. setContent then splits the list into rows and pads the last one with empty cells.
 */
package com.yunos.tvhelper.ui.trunk.personalcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.view.GridRowLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetHomeReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetLocalAppsReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetLocalAppsResp;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaLocalApp;

import java.util.ArrayList;
import java.util.List;

public class PcenterLocalAppsFragment extends BaseFragment {
    // ///////////////////////////////////////////////////
    // attr
    private static final int MAX_ROW_ITEM_CNT = 3;

    private String tag() {
        return LogEx.tag(this);
    }

    // ///////////////////////////////////////////////////
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.pcenter_localapps, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRowsContainer = (ViewGroup) view().findViewById(R.id.pcenter_localapps_rows);

        // Calling with NONE before registering cancels any pending request and runs the failure
        // path, which requests the cached response because no source is installed yet.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        // After unregistering, the NONE call cancels any in-flight request for the view being torn
        // down.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);

        clearContent();
        mRowsContainer = null;
        // Reset so that the next view creation accepts cached content again.
        mMtopDataSource = null;
    }

    // ///////////////////////////////////////////////////
    private ViewGroup mRowsContainer;
    /**
     * Source of the rows now shown; null means nothing is installed yet. Set only by
     * checkNeedInstall.
     */
    private MtopPublic.MtopDataSource mMtopDataSource;

    // ///////////////////////////////////////////////////
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
            // Every type except NONE sends a fresh request, whatever the previous type was.
            if (ConnectivityMgr.ConnectivityType.NONE != emType) {
                SupportApiBu.api().mtop()
                            .sendReq(new MtopTaGetLocalAppsReq(),
                                     MtopTaGetLocalAppsResp.class,
                                     mMtopListener);
            } else {
                SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
                mMtopListener.onMtopFailed(new MtopTaGetHomeReq(), MtopPublic.MtopErr.ERR_TVH_UNDEFINE);
            }
        }
    };
    // ///////////////////////////////////////////////////
    private MtopPublic.IMtopListener<MtopTaGetLocalAppsResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaGetLocalAppsResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaGetLocalAppsResp mtopRespDo, MtopPublic.MtopDataSource emSource) {
            ArrayList<UiAppDef.OpCellParam> opParams = new ArrayList<>();

            // Skips results that checkNeedInstall rejects, leaving the shown rows untouched.
            if (!checkNeedInstall(emSource)) {
                return;
            }

            // The old rows are removed before the new list is built, so an empty result leaves the
            // grid blank.
            clearContent();
            for (MtopTaLocalApp iter : mtopRespDo.result) {
                OpDef.OpUtParam_ctrl opUtParam = new OpDef.OpUtParam_ctrl();
                // The tracking control name joins the title with the index from indexOf; for
                // example, title Video at index 1 gives LOCALAPP_Video_1.
                opUtParam.mCtrl = "LOCALAPP_" + iter.title + "_" + mtopRespDo.result.indexOf(iter);

                UiAppDef.OpCellParam opParam = new UiAppDef.OpCellParam();
                // Enum valueOf throws IllegalArgumentException when the server's bizType string
                // names no constant.
                opParam.bizType = UiAppDef.OpBizType.valueOf(iter.bizType);
                opParam.title = iter.title;
                opParam.img = iter.img;
                opParam.extra = iter.extra;
                opParam.ut = opUtParam;
                opParams.add(opParam);
            }

            if (!opParams.isEmpty()) {
                setContent(opParams);
            }
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
            // Falls back to the cache only while nothing is installed and the view still exists.
            // Passing this listener sends a cached result through onMtopSucc with source CACHE.
            if (null == mMtopDataSource && stat().haveView()) {
                SupportApiBu.api().mtop()
                            .tryGetCachedResp(new MtopTaGetLocalAppsReq(),
                                              MtopTaGetLocalAppsResp.class,
                                              this);
            }
        }

        // Cache is installed only if nothing is shown; network is installed unless network data is
        // already shown. Trace: cache then network installs both, while a second cache or a second
        // network result is skipped.
        private boolean checkNeedInstall(MtopPublic.MtopDataSource emSource) {
            boolean bNeedInstall = true;

            LogEx.i(tag(), "new data source: " + emSource + ", cur data source: " + mMtopDataSource);

            if (MtopPublic.MtopDataSource.CACHE == emSource) {
                if (null != mMtopDataSource) {
                    bNeedInstall = false;
                }
                mMtopDataSource = MtopPublic.MtopDataSource.CACHE;
            } else if (MtopPublic.MtopDataSource.NETWORK == emSource) {
                if (MtopPublic.MtopDataSource.NETWORK == mMtopDataSource) {
                    bNeedInstall = false;
                }
                mMtopDataSource = MtopPublic.MtopDataSource.NETWORK;
            } else {
                bNeedInstall = false;
                // Only CACHE and NETWORK are expected; any other source is a logic error and is
                // not installed.
                AssertEx.logic(false);
            }

            LogEx.i(tag(), "need install: " + bNeedInstall);
            return bNeedInstall;
        }
    };


    // ////////////////////////////////////////////////////
    private void setContent(List<UiAppDef.OpCellParam> opParamList) {
        AssertEx.logic(null != opParamList && opParamList.size() > 0);
        ArrayList<UiAppDef.OpCellParam> row = new ArrayList<>();
        // For example, 7 items give rowCnt 2 and remainCnt 1, so the rows are items 0-2, items
        // 3-5, then item 6 plus two nulls.
        int rowCnt = opParamList.size() / MAX_ROW_ITEM_CNT;
        int remainCnt = opParamList.size() % MAX_ROW_ITEM_CNT;

        if (rowCnt > 0) {
            for (int i = 0; i < rowCnt; ++i) {
                // One list is reused for every row; addRow consumes it before the next clear.
                row.clear();
                for (int j = 0; j < MAX_ROW_ITEM_CNT; ++j) {
                    row.add(opParamList.get(i * MAX_ROW_ITEM_CNT + j));
                }
                addRow(row);
            }
        }

        if (remainCnt > 0) {
            row.clear();
            int j;
            for (j = 0; j < remainCnt; ++j) {
                row.add(opParamList.get(rowCnt * MAX_ROW_ITEM_CNT + j));
            }
            // pad the last row with empty cells
            for (j = 0; j < MAX_ROW_ITEM_CNT - remainCnt; ++j) {
                row.add(null);
            }
            addRow(row);
        }
    }

    private void addRow(List<UiAppDef.OpCellParam> opParamList) {
        AssertEx.logic(null != opParamList && opParamList.size() > 0);
        AssertEx.logic(opParamList.size() <= MAX_ROW_ITEM_CNT);

        // Inflating with the container as root appends the row, so the new row is the container's
        // last child.
        View.inflate(getContext(), R.layout.pcenter_localapps_row, mRowsContainer);
        GridRowLayout row = (GridRowLayout) mRowsContainer.getChildAt(mRowsContainer.getChildCount() - 1);
        row.setMaxItemCnt(MAX_ROW_ITEM_CNT);
        // Only the first row loses its top margin, so the margin spaces rows apart without a gap
        // above the grid.
        if (1 == mRowsContainer.getChildCount()) {
            ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).topMargin = 0;
        }

        for (UiAppDef.OpCellParam iter : opParamList) {
            // A cell is inflated for every slot, including null padding, so a short last row keeps
            // the same cell widths; only non-null cells are filled.
            View.inflate(getContext(), R.layout.pcenter_localapp, row);
            if (null == iter) {
                continue;
            }
            PcenterLocalApp localAppView = (PcenterLocalApp) row.getChildAt(row.getChildCount() - 1);
            localAppView.setOpParam(iter);
            OpUtils.autoClickListener(localAppView);
        }

    }

    private void clearContent() {
        // mRowsContainer must still be set, which is why onDestroyView calls this before nulling
        // it.
        mRowsContainer.removeAllViews();
    }
}
