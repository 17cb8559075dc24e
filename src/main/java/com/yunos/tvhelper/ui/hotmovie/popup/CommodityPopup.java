/*
 * A popup that shows a program's commodity items in a three-column grid with a close button. The
 * base class first calls createContentView, which inflates the layout and finds the views, and
 * then onContentViewCreated, which gives the adapter, layout manager and spacing to the
 * RecyclerView found earlier. Clicking the close button dismisses the popup.
 */
package com.yunos.tvhelper.ui.hotmovie.popup;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.CommodityAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.AdverDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetProgramInfoResp;
import com.yunos.tvhelper.ui.hotmovie.util.GridItemDecoration;

import java.util.List;

public class CommodityPopup extends PopupBase {

	private Context mCtx = null;
	private RecyclerView mRecyclerView = null;
	private CommodityAdapter mAdapter = null;
	private MtopTaGetProgramInfoResp mProgramInfo;
	private List<AdverDO> mCommodityList;
	private ImageView mCloseView;
	private static final int COMMODITY_CLOUM_NUM = 3;
	
	/**
	 * programInfo must not be null, because the constructor reads its adverItems at once.
	 */
	public CommodityPopup(Context ctx, MtopTaGetProgramInfoResp programInfo) {
		this.mCtx = ctx;
		this.mProgramInfo = programInfo;
		this.mCommodityList = this.mProgramInfo.adverItems;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {	
		// Inflating with a non-null parent attaches the layout to that parent, so the view
		// returned here is the parent, and the lookups below search inside it.
		View view = inflater.inflate(R.layout.commodity_popup_container, parent);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.popup_recyclerview);
		mCloseView = (ImageView) view.findViewById(R.id.popup_close);
		// The listener is a field initializer, so it already exists here, before the constructor
		// body runs.
		mCloseView.setOnClickListener(mOnclickListener);
		return view;
	}

	/**
	 * @note call after contentView is created
	 */
	@Override
	protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
		// Uses mRecyclerView from createContentView, so this must run after it, as the note above
		// says.
		mAdapter = new CommodityAdapter(mCtx, mProgramInfo);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.LayoutManager manager = new GridLayoutManager(mCtx, COMMODITY_CLOUM_NUM);
        // Spacing between cells is the padding_s dimension in pixels, and the column count matches
        // the grid manager.
        RecyclerView.ItemDecoration decoration = new GridItemDecoration(mCtx.getResources().getDimensionPixelOffset(R.dimen.padding_s), COMMODITY_CLOUM_NUM);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(decoration);
	}
	
	
	View.OnClickListener mOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// dismissIf comes from PopupBase; the click does nothing else.
			dismissIf();
		}
	};

}
