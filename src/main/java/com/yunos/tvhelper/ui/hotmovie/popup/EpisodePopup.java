/*
 * Shows a program's episodes as a grid in a popup and reports the tapped episode to a listener
 * registered on the adapter. createContentView inflates the layout, keeps the RecyclerView and
 * wires the close view. onContentViewCreated then picks a column count from the first sequence
 * entry and builds the SequenceAdapter. A selection index set before the adapter exists is kept in
 * mSelectorIndex and applied when the adapter is built, while later calls push it straight to the
 * adapter.
 */
package com.yunos.tvhelper.ui.hotmovie.popup;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.SequenceAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;
import com.yunos.tvhelper.ui.hotmovie.util.GridItemDecoration;

import java.util.List;

public class EpisodePopup extends PopupBase {

    private Context mCtx;
    private MtopYoukuGetVideoDetailResp mProgram;
    private List<DetailVideoSeqDO> mSequenceList;
    private static final int NUM_SEQUENCE_COLUM = 6;
    private static final int DATE_SEQUENCE_COLUM = 3;
    private static final int WATCHPOINT_SEQUENCE_COLUM = 2;

    private RecyclerView mRecyclerView;
    private SequenceAdapter mAdapter;

    /**
     * The episode to highlight: it stays 0 unless setCurrentSelect is called, and it is held here
     * until the adapter is created.
     */
    private int mSelectorIndex = 0;

    public EpisodePopup(Context context, MtopYoukuGetVideoDetailResp data) {
        super();
        mCtx = context;
        mProgram = data;
        mSequenceList = mProgram.mSeqList;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.epsiode_popup_container, parent);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.episode_popup_recyclerview);

        View close = contentView.findViewById(R.id.episode_popup_close);
        close.setOnClickListener(mOnClickListener);

        return contentView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissIf();
        }
    };

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        GridLayoutManager layoutManager = null;
        GridItemDecoration decoration;
        // Only the first entry decides the column count for the whole grid.
        DetailVideoSeqDO seq = mSequenceList.get(0);

        // An entry with a non-empty title gets 2 wide columns. Without a title, a sequence string
        // of 4 or more characters gets 3 columns, and a shorter one such as "12" gets 6.
        if (seq.title!=null && seq.title.length() > 0) {
            layoutManager = new GridLayoutManager(mCtx, WATCHPOINT_SEQUENCE_COLUM);
            decoration = new GridItemDecoration(mCtx.getResources().getDimensionPixelOffset(R.dimen.padding_m), WATCHPOINT_SEQUENCE_COLUM);
        } else if (seq.sequence.length() >= 4) {
            layoutManager = new GridLayoutManager(mCtx, DATE_SEQUENCE_COLUM);
            decoration = new GridItemDecoration(mCtx.getResources().getDimensionPixelOffset(R.dimen.padding_m), DATE_SEQUENCE_COLUM);
        } else {
            layoutManager = new GridLayoutManager(mCtx, NUM_SEQUENCE_COLUM);
            decoration = new GridItemDecoration(mCtx.getResources().getDimensionPixelOffset(R.dimen.padding_m), NUM_SEQUENCE_COLUM);
        }

        int padding = mCtx.getResources().getDimensionPixelOffset(R.dimen.padding_m);
        // The adapter receives the whole response rather than mSequenceList, plus the same padding
        // dimension that the decoration uses for spacing.
        mAdapter = new SequenceAdapter(mCtx, mProgram, padding);
        mAdapter.setCurrentSelect(mSelectorIndex);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        super.onPopupDismissedIf(param);
        // Clearing the select listener on dismissal stops taps on a dismissed popup from reaching
        // the caller.
        mAdapter.setSelectListener(null);
    }

    public void setCurrentSelect(int index) {
        mSelectorIndex = index;
        if (mAdapter != null) {
            mAdapter.setCurrentSelect(mSelectorIndex);
            // notifyDataSetChanged redraws the grid so the new selection shows.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * mAdapter is assigned only in onContentViewCreated, so this must be called after the content
     * view has been created.
     */
    public void registerSelectorListener(SequenceAdapter.SelectListener listener) {
        mAdapter.setSelectListener(listener);
    }
}
