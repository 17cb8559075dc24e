/*
 * Shows one node's video overview as a list, fetched with a single mtop request each time the view
 * is created. onCreateView reads node_id from the arguments, inflates the layout and calls initUI,
 * which shows the wait layer and sends the request. On success, a new VideoOverViewAdapter is
 * filled from the reply and the content layer is shown; on failure, the empty layer is shown.
 * onDestroyView cancels the request by its listener, so a late reply does not touch a destroyed
 * view.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.VideoOverViewAdapter;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetVideoOverviewReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetVideoOverviewResp;

/*
 * 热点影片
 */
public class MovieFragment extends Fragment {
	/**
	 * Layer indexes for LayerLayout.showOneLayer: empty, waiting and content.
	 */
	private static final int LAYER_EMPTY = 0;
	private static final int LAYER_WAIT = 1;
	private static final int LAYER_CONTENT = 2;
	
	private final String TAG = LogEx.tag(this);

	/**
	 * Replaced in onCreateView by the node_id argument before the request is sent.
	 */
	private String mNodeId = "";
	private LayerLayout mLayerContainer;
	
	//热点影片列表View类控件
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	//param1: "node_id"
	public static MovieFragment create(String id) {
		MovieFragment fragment = new MovieFragment();
		Bundle bundle = new Bundle();
		bundle.putString("node_id", id);
		fragment.setArguments(bundle);

		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Read before initUI because initUI sends the request carrying this id; the arguments must
		// come from create.
		mNodeId  = getArguments().getString("node_id");
		
		View view = inflater.inflate(R.layout.fragment_hm_movie,
				container, false);
		initUI(view);
		
		return view;
	}
	
	private void initUI(View view) {
		mLayerContainer = (LayerLayout) view.findViewById(R.id.hm_movie_layer);
		mListView = (ListView) view.findViewById(R.id.hm_recommend_list);
		
		// The wait layer stays up until one of the two listener callbacks switches it.
		mLayerContainer.showOneLayer(LAYER_WAIT);
		sendMtopRequest();
	}
	
	//获取影视视频概览状态的回调类
	private MtopPublic.IMtopListener<MtopTaGetVideoOverviewResp> mMtopListener
	= new MtopPublic.IMtopListener<MtopTaGetVideoOverviewResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaGetVideoOverviewResp mtopRespDo
                      , MtopPublic.MtopDataSource emSource
                      ) 
        {
        	// A fresh adapter is built for each reply, so every successful request replaces the
        	// list contents entirely.
        	VideoOverViewAdapter listAdapter = new VideoOverViewAdapter(getActivity());
        	listAdapter.setVideoOverViewInfo(mtopRespDo);
        	mListView.setAdapter(listAdapter);
        	listAdapter.notifyDataSetChanged();
        	// The content layer is switched in only after the adapter has been set on the list.
        	mLayerContainer.showOneLayer(LAYER_CONTENT);
        }
        
        @Override
		public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
			mLayerContainer.showOneLayer(LAYER_EMPTY);
		}
	};
	
	private void sendMtopRequest() {
		MtopTaGetVideoOverviewReq req = new MtopTaGetVideoOverviewReq();
		req.node_id = mNodeId;
		SupportApiBu.api().mtop().sendReq(req, MtopTaGetVideoOverviewResp.class, mMtopListener);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the listener passed to sendReq, so only this fragment's pending request is
		// dropped.
		SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
	}
	
}
