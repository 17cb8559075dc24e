/*
 * Lets the user choose one resolution from a list in a popup and passes the choice to a
 * PopupListener supplied by the caller. onContentViewCreated sizes the list, wires the cancel view
 * and builds a ResolutionAdapter that reports taps to mResolutionListener. That listener forwards
 * the choice once and then dismisses. Dismissal by cancel, by selection or by any other route
 * clears the caller's listener and unregisters from the adapter.
 */
package com.yunos.tvhelper.ui.hotmovie.popup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.ResolutionAdapter;

import java.util.ArrayList;

public class ResolutionPopup extends PopupBase {

    public interface PopupListener {
        void onSelect(String resolution);
    }

    private Context mCtx;
    private TextView mCancelView;

    private ArrayList<String> mDefinitionList;
    private String mCurResolution;
    private ResolutionAdapter mAdapter;

    public ResolutionPopup(Context context, ArrayList<String> resolutionList, String curResolution) {
        super();
        mCtx = context;
        mDefinitionList = resolutionList;
        mCurResolution = curResolution;
    }

    private PopupListener mPopupListener = null;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.popup_resolution_container, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        RecyclerView recycleView = (RecyclerView) contentView.findViewById(R.id.popup_recyclerview);
        mCancelView = (TextView) contentView.findViewById(R.id.popup_cancel);
        mCancelView.setOnClickListener(mOnClickListener);

        // With more than one entry, the list is made exactly tall enough for every row: 3 entries
        // at a 40px row size give 120px. With zero or one entry, the height from the layout is
        // kept.
        if (mDefinitionList != null && mDefinitionList.size() > 1) {
            ViewGroup.LayoutParams params = recycleView.getLayoutParams();
            int height = mCtx.getResources().getDimensionPixelSize(R.dimen.popup_resolution_height);
            params.height = mDefinitionList.size() * height;
            recycleView.setLayoutParams(params);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAdapter = new ResolutionAdapter(mCtx, mDefinitionList, mCurResolution);
        mAdapter.registerSelectListener(mResolutionListener);
        recycleView.setAdapter(mAdapter);
        recycleView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        super.onPopupDismissedIf(param);
        if (mPopupListener != null) {
            mPopupListener = null;
        }
        if (mAdapter != null) {
            mAdapter.unregisterSelectListener();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissIf();
        }
    };

    private ResolutionAdapter.ResolutionSelectListener mResolutionListener = new ResolutionAdapter.ResolutionSelectListener() {
        @Override
        public void onSelect(String definition) {
            // The caller's listener is nulled after its first call, so a second tap before the
            // dismissal completes does not report again.
            if (mPopupListener != null) {
                mPopupListener.onSelect(definition);
                mPopupListener = null;
            }
            dismissIf();
        }
    };

    /**
     * Only the most recent listener is kept, and it must be set before a selection to receive it.
     */
    public void setPopupListener(PopupListener listener) {
        mPopupListener = listener;
    }
}
