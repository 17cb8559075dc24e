/*
 * Shows the locally stored play history as a three-column grid, newest first, with a title-bar
 * delete button that clears it after confirmation. Each onResume reads the JSON kept under the
 * "recent_play_log" key and parses it into a PlayLogDO. It then sorts the program list and hands
 * it to a new HistoryAdapter, or switches the layer container to the empty layer when there is
 * nothing to show. The delete handler reads the same key again before offering the confirmation
 * dialog, and a positive answer removes the key and shows the empty layer.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_delete;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.HistoryAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.HistoryProgramDO;
import com.yunos.tvhelper.ui.hotmovie.data.PlayLogDO;
import com.yunos.tvhelper.ui.hotmovie.util.GridItemDecoration;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryFragment extends PageFragment {

    // ui layer
    private LayerLayout  mLayerContainer;

    /**
     * These are child indices inside the LayerLayout for the empty, waiting and content layers,
     * and they are passed to showOneLayer.
     */
    private final int             LAYER_EMPTY   = 0;

    private final int             LAYER_WAIT    = 1;

    private final int             LAYER_CONTENT = 2;

    private RecyclerView         mRecyclerView;

    private HistoryAdapter mAdapter;

    // confirm clean play history dialog
    private AppDlg mCleanConfirmDlg = new AppDlg();

    public HistoryFragment() {

    }

    public static HistoryFragment create() {
        return new HistoryFragment();
    }

    @Override
    protected void onCreatePageContentView(final LayoutInflater inflater, final ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        // Passing container as the root attaches the inflated layout to it, so the return value is
        // not needed.
        inflater.inflate(R.layout.fragment_history, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MOVIE_MY_HISTORY;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title elements must be installed here, before center() and r1() below look them up
        // by class.
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
                .setElemAt(new TitleElem_delete(), TitlebarDef.TitlebarRoomId.RIGHT_1);

        // main ui
        initUI(view);

        // title
        final String title = getString(R.string.title_bar_movie_history);

        titlebar().center(TitleElem_title.class).setTitle(title);

        titlebar().r1(TitleElem_delete.class).setClickListener(mClickListener);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reading on every resume makes the grid reflect the stored log each time the page comes
        // back to the front.
        requestPlayLog();
    }

    // ref and init ui component
    private void initUI(final View view) {
        mLayerContainer = (LayerLayout) view.findViewById(R.id.hm_history_layer);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.history_recylerView);
        // The span count 3 here must match the 3 passed to GridItemDecoration so the spacing lines
        // up with the columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        GridItemDecoration itemDecoration = new GridItemDecoration(getResources().getDimensionPixelOffset(
                R.dimen.movie_item_space), 3);
        mRecyclerView.addItemDecoration(itemDecoration);
        // The dialog is bound to the hosting activity and prepared once per view; onDestroyView
        // dismisses it.
        mCleanConfirmDlg.setCaller((BaseActivity) getActivity());
        mCleanConfirmDlg.prepare();
    }

    private void clearPlayLog() {
        // Removing the key makes the next read fall back to its empty default, so requestPlayLog
        // then shows the empty layer.
        SpMgr.getInst().removeKey(SpMgr.getInst().foreverSp(), "recent_play_log", false);
        mLayerContainer.showOneLayer(LAYER_EMPTY);
        SupportApiBu.api().ut().ctrlClicked(UtPublic.UtCtrl.SUCC_CLEAR.name());
    }

    private void requestPlayLog() {
        String jstr = SpMgr.getInst().getString(SpMgr.getInst().foreverSp(), "recent_play_log", "", false);
        // A missing or blank log goes straight to the empty layer without parsing.
        if (jstr == null || jstr.length() == 0) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
            return;
        }

        PlayLogDO playLog;
        try {
            playLog = JSON.parseObject(jstr, PlayLogDO.class);
        } catch (JSONException e) {
            // On malformed JSON the method returns without switching layers, so whatever layer was
            // already shown stays.
            return;
        }

        if (playLog.historyProgramList == null || playLog.historyProgramList.size() == 0) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        } else {
            ComparatorUser comparer = new ComparatorUser();

            // The list is sorted in place, newest first, by ComparatorUser.
            Collections.sort(playLog.historyProgramList, comparer);

            refreshContentView(playLog.historyProgramList);
        }
    }

    private void refreshContentView(final List<HistoryProgramDO> historyProgramList) {
        mLayerContainer.showOneLayer(LAYER_CONTENT);

        // A fresh adapter is built on each refresh, with utType 0 so that clicks report
        // HISTORY_CLICK.
        mAdapter = new HistoryAdapter(0, getActivity(), historyProgramList);

        mRecyclerView.setAdapter(mAdapter);
    }

    public class ComparatorUser implements Comparator {

        public int compare(final Object o1, final Object o2) {
            HistoryProgramDO program1 = (HistoryProgramDO) o1;
            HistoryProgramDO program2 = (HistoryProgramDO) o2;

            // The arguments are reversed to sort in descending order: if program1 was modified
            // later than program2, the result is negative and program1 comes first.
            return program2.gmtModified.compareTo(program1.gmtModified);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the confirmation dialog along with the view.
        mCleanConfirmDlg.dismissIf();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored log is parsed again rather than relying on the grid, so the dialog is
            // offered only when the log really holds programs.
            String jstr = SpMgr.getInst().getString(SpMgr.getInst().foreverSp(), "recent_play_log", "", false);
            if (jstr == null || jstr.isEmpty()) {
                return;
            }

            PlayLogDO playLog;
            try {
                playLog = JSON.parseObject(jstr, PlayLogDO.class);
            } catch (JSONException e) {
                return;
            }

            if (playLog.historyProgramList == null || playLog.historyProgramList.size() == 0) {
                return;
            }

            if (!mCleanConfirmDlg.canShow()) {
                return;
            }

            // The dialog is rebuilt on each click: its listener, title, message and both buttons
            // are set again before it is shown.
            mCleanConfirmDlg.setDlgListener(mCleanDlgListener)
                    .dlgView()
                    .setTitle(HistoryFragment.this.getResources().getString(R.string.clean_history_title))
                    .setMsg(HistoryFragment.this.getResources().getString(R.string.clean_history_msg)).btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null).setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);
            mCleanConfirmDlg.showAsPopup();

        }
    };

    private DlgDef.IAppDlgListener mCleanDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(final AppDlg dlg, final DlgDef.DlgBtnId emBtnId, final Object att) {
            // Returns early once the fragment has no view, because clearPlayLog updates
            // mLayerContainer.
            if (!stat().haveView()) {
                return;
            }

            // Only the positive button clears the log; cancelling leaves it untouched.
            if (DlgDef.DlgBtnId.POSITIVE == emBtnId) {
                clearPlayLog();
            }
        }

        @Override
        public void onCancelled(final AppDlg dlg) {

        }
    };
}
