/*
 * Shows a three-column grid of programs for one node and loads them page by page from an mtop
 * request. initUI shows the empty layer when offline; otherwise it shows the wait layer and
 * requests page 1. Each reply is appended to mProgramList by refreshContentView, which sets up the
 * adapter, grid and scroll listener only on the first reply. The scroll listener records the last
 * visible position while scrolling. Once scrolling stops near the end, it asks for mCurPage + 1
 * while fewer items are loaded than the server total and no request is pending.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.yunos.tvhelper.ui.hotmovie.adapter.MovieAllAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetProgramListReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetProgramListResp;
import com.yunos.tvhelper.ui.hotmovie.util.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MovieAllFragment extends PageFragment {
	private static final int LAYER_EMPTY = 0;
	private static final int LAYER_WAIT = 1;
	private static final int LAYER_CONTENT = 2;
	
	/**
	 * Column count of the grid, and also how close to the end the last visible item must be before
	 * the next page is requested.
	 */
	private static final int DEFAULT_ITEM_COUNT = 3;
	/**
	 * Items asked for per page; sent as a string in page_size.
	 */
	private static final int DEFAULT_PAGE_SIZE = 24;
	private static final int START_PAGE_INDEX = 1;
	
	private final String TAG = LogEx.tag(this);
	
	private RecyclerView mMovieAllRecyclerView;
	private LayerLayout mLayerContainer;
	private String mNodeId;
	private String mNodeName;
	/**
	 * Set from curPage and total in the latest reply; the next page asked for is mCurPage + 1, and
	 * paging stops once the loaded item count reaches mTotal.
	 */
	private int mCurPage;
	private int mTotal;
	/**
	 * Updated on every onScrolled call and read when scrolling comes to rest.
	 */
	private int mLastVisibleItemPosition;
	private MovieAllAdapter mMovieAdapter;
	/**
	 * True from sending a request until its reply, its failure or view teardown; it stops the
	 * scroll listener from sending a duplicate.
	 */
	private boolean mIsRequesting;
	/**
	 * All programs loaded so far, in reply order; this same list object is handed to the adapter.
	 */
	private List<ProgramDO> mProgramList = new ArrayList<ProgramDO>();
	
	public static MovieAllFragment create(String nodeId, String nodeName) {
		MovieAllFragment fragment = new MovieAllFragment();
		Bundle bundle = new Bundle();
		bundle.putString("nodeId", nodeId);
		bundle.putString("nodeName", nodeName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onCreatePageContentView(
			LayoutInflater inflater, ViewGroup container) {
		super.onCreatePageContentView(inflater, container);
		inflater.inflate(R.layout.fragment_movie_list, container);
	}

	@Override
	protected UtPublic.UtPage getUtPage() {
		return UtPublic.UtPage.MOVIE_LIST;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires the arguments set by create. Both values are read before initUI, which uses
		// mNodeName for the title and mNodeId in the first request.
		mNodeId = getArguments().getString("nodeId");
		mNodeName = getArguments().getString("nodeName");
		initUI(view);
	}
	
	private void initUI(View view) {
		titlebar()
		.setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
		.setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
		
		titlebar().center(TitleElem_title.class).setTitle(mNodeName);
		
		mLayerContainer = (LayerLayout) view.findViewById(R.id.hm_movie_all_layer);
		mMovieAllRecyclerView = (RecyclerView) view.findViewById(R.id.movie_alll_recylerView);

		if(ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
			mLayerContainer.showOneLayer(LAYER_EMPTY);
		} else {
			mLayerContainer.showOneLayer(LAYER_WAIT);
			//Load the first page; later pages are loaded on scroll.
			requestMovieNextPage(START_PAGE_INDEX);
		}
	}
	
	private MtopPublic.IMtopListener<MtopTaGetProgramListResp> mMotpListener = 
			new MtopPublic.IMtopListener<MtopTaGetProgramListResp> () {
				@Override
				public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq,
						@NonNull MtopTaGetProgramListResp mtopRespDo,
						MtopPublic.MtopDataSource emSource) {
					// Cleared before refreshing so that the next scroll stop may ask for another
					// page.
					mIsRequesting = false;
					refreshContentView(mtopRespDo);
				}
				
				@Override
				public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
					mIsRequesting = false;
					// A failed later page leaves the programs already on screen; only a failure
					// with nothing loaded shows the empty layer.
					if (mProgramList.size() == 0) {
						mLayerContainer.showOneLayer(LAYER_EMPTY);
					}
				}
			};
			
	private void requestMovieNextPage(int pageIndex) {
		MtopTaGetProgramListReq req = new MtopTaGetProgramListReq();
		req.node_id = mNodeId;
		// Page numbers start at START_PAGE_INDEX, which is 1.
		req.page = pageIndex + "";
		req.page_size = DEFAULT_PAGE_SIZE + "";
		
		mIsRequesting = true;
		SupportApiBu.api().mtop().sendReq(req, MtopTaGetProgramListResp.class, mMotpListener);
	}
	
	private void refreshContentView(MtopTaGetProgramListResp mtopRespDo) {
		// Stored even when programList is null or empty; in that case nothing is appended, but the
		// content layer is still shown.
		mCurPage = mtopRespDo.curPage;
		mTotal = mtopRespDo.total;
		
		if(mtopRespDo.programList != null && mtopRespDo.programList.size() > 0) {
			for (int i = 0; i < mtopRespDo.programList.size(); i++) {
				mProgramList.add(mtopRespDo.programList.get(i));
			}
		}
		
		mLayerContainer.showOneLayer(LAYER_CONTENT);
		
		// Setup runs only on the first reply of a view's life; onDestroyView nulls mMovieAdapter,
		// so a recreated view sets the grid up again.
		if(mMovieAdapter == null) {
			mMovieAdapter = new MovieAllAdapter(getActivity(), mProgramList);
			mMovieAllRecyclerView.setAdapter(mMovieAdapter);
			mMovieAllRecyclerView.addOnScrollListener(mRecyclerScrollListener);
			
			// GridLayoutManager extends LinearLayoutManager, which lets onScrolled cast the layout
			// manager to LinearLayoutManager.
			GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), DEFAULT_ITEM_COUNT);
			GridItemDecoration itemDecoration = new GridItemDecoration(
					getResources().getDimensionPixelOffset(R.dimen.movie_item_space), DEFAULT_ITEM_COUNT);
			mMovieAllRecyclerView.addItemDecoration(itemDecoration);
			
			mMovieAllRecyclerView.setLayoutManager(layoutManager);
		} else {
			// Later replies hand the adapter the grown list instead of rebuilding the grid.
			mMovieAdapter.setProgramList(mProgramList);
		}
		
		LogEx.i(TAG, "refreshContentView nodeId:" + mNodeId  + " curPage:" +
				mtopRespDo.curPage + " total page:" + mtopRespDo.totalPage + " total:" + mtopRespDo.total);
	}
	
	/**
	 * Last state from onScrollStateChanged; only SCROLL_STATE_IDLE can start a page request.
	 */
	private int currentScrollState = RecyclerView.SCROLL_STATE_IDLE; 
	private RecyclerView.OnScrollListener mRecyclerScrollListener =
			new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {  
            super.onScrollStateChanged(recyclerView, newState);  
            
            currentScrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            
            int visibleItemCount	=	layoutManager.getChildCount(); 
            int totalItemCount	=	layoutManager.getItemCount();
            
            //When scroll is stop and arrive the bottom of screen, get next page data.
            if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE 
            		&& visibleItemCount > 0 && mLastVisibleItemPosition >= totalItemCount - DEFAULT_ITEM_COUNT) {
            	// Example: with 24 items loaded and the last visible at position 21, 21 >= 24 - 3
            	// holds, so with mTotal 50 and no request pending the next page is requested; once
            	// 50 items are loaded, no more requests go out.
            	if(totalItemCount < mTotal && !mIsRequesting) {
            		requestMovieNextPage(mCurPage + 1);
            	}
            }
		}
        
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Saved for onScrollStateChanged, which compares it with the item count when scrolling
            // stops.
            mLastVisibleItemPosition =
            		((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list stops scrolling as its view goes, which would otherwise request one more page.
		mMovieAllRecyclerView.removeOnScrollListener(mRecyclerScrollListener);
		// Cancels a pending page so that its reply cannot append to the list or touch the
		// destroyed views.
		SupportApiBu.api().mtop().cancelReqIf(mMotpListener);
		mIsRequesting = false;
		// Dropping the adapter and emptying the list let a recreated view start again from page 1
		// without duplicating items.
		mMovieAdapter = null;
		mProgramList.clear();
	 }
}
