/*
 * Shows a page of video channels as swipeable tabs, loaded from one mtop request. onViewCreated
 * fills the title bar and registers a connectivity listener; with no connection it also shows the
 * empty layer and a toast. When connectivity changes to anything but NONE, the listener calls
 * requestChannel, which sends the request and shows the wait layer. A successful reply goes
 * through refreshContentView, which binds a new TabPageAdapter and the tab indicator to the pager,
 * while a failure shows the empty layer. onDestroyView cancels any pending reply and unregisters
 * the listener so neither reaches a torn-down view.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_search;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MyMovieActivity;
import com.yunos.tvhelper.ui.hotmovie.adapter.TabPageAdapter;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetVideoChannelReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetVideoChannelResp;
import com.yunos.tvhelper.ui.third.indicator.TabPageIndicator;

public class HotMovieFragment extends PageFragment {
	/**
	 * Layer indexes passed to LayerLayout.showOneLayer to choose the empty, waiting or content
	 * layer.
	 */
	private static final int LAYER_EMPTY = 0;
	private static final int LAYER_WAIT = 1;
	private static final int LAYER_CONTENT = 2;
	/**
	 * Used as the pager's offscreen page limit, so up to 8 tab pages on each side of the current
	 * one stay alive instead of being rebuilt on swipe.
	 */
	private static final int TAB_FRAGMENT_COUNT = 8;

	private final String TAG = LogEx.tag(this);
	/**
	 * Root view kept from initUI so refreshContentView can still find the pager and indicator when
	 * the reply arrives later.
	 */
	private View mView;
	private LayerLayout mLayerLayout;
	/**
	 * Read from the arguments in onViewCreated; when true, the title bar gets no button leading to
	 * MyMovieActivity.
	 */
	private boolean mIsRemoteMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
		super.onCreatePageContentView(inflater, container);
		inflater.inflate(R.layout.fragment_hm, container);
	}

	@Override
	protected UtPublic.UtPage getUtPage() {
		return UtPublic.UtPage.MOVIE;
	}

	/**
	 * Instances should be built here: onViewCreated reads isRemoteMode back from the arguments,
	 * and a fragment built without arguments has none to read.
	 */
	public static HotMovieFragment create(boolean isRemoteMode) {
		HotMovieFragment hmFragment = new HotMovieFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRemoteMode", isRemoteMode);
		hmFragment.setArguments(bundle);
		return hmFragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be set before initUI, which decides from it whether to add the RIGHT_2 button.
		mIsRemoteMode = getArguments().getBoolean("isRemoteMode");
		initUI(view);

		//If not connect network
		if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
			mLayerLayout.showOneLayer(LAYER_EMPTY);
			Toast.makeText(getActivity(), getString(R.string.network_unavailable_msg), Toast.LENGTH_SHORT).show();
		}
		// Registered after the offline check, so a later change to a live connection triggers
		// requestChannel; it stays registered until onDestroyView.
		ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
	}

	/**
	 * Listener if network state is changed
	 */
	private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
		@Override
		public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emTypeNew) {
			// Any change to a type other than NONE sends a fresh request, including a switch
			// between two live types.
			if (emTypeNew != ConnectivityMgr.ConnectivityType.NONE) {
				requestChannel();
			}
		}
	};

	private void initUI(View view) {
		titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
				.setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
				.setElemAt(new TitleElem_search(), TitlebarDef.TitlebarRoomId.RIGHT_1);
		if (!mIsRemoteMode) {
			// The button has to be placed in RIGHT_2 before r2 can return it for the click
			// listener and image setup.
			titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_2);
			TitleElem_imgbtn imgBtn = titlebar().r2(TitleElem_imgbtn.class);
			imgBtn.setClickListener(mOnClickListener);
			imgBtn.setImg(R.drawable.btn_my);
		}

		String title = getString(R.string.title_bar_movie);
		titlebar().center(TitleElem_title.class).setTitle(title);
		titlebar().r1(TitleElem_search.class).setPrimaryTarget(IUiApi_trunk.SearchTarget.VIDEO);
		
		// Assigned here because onViewCreated uses mLayerLayout right after initUI returns.
		mLayerLayout = (LayerLayout) view.findViewById(R.id.hm_hotmovie_layer);
		mView = view;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyMovieActivity.open(getActivity());
		}
	};

	public void requestChannel() {
		MtopTaGetVideoChannelReq req = new MtopTaGetVideoChannelReq();
		// The reply comes back through mMtopListener; onDestroyView cancels it by passing the same
		// listener object.
		SupportApiBu.api().mtop().sendReq(req, MtopTaGetVideoChannelResp.class, mMtopListener);

		mLayerLayout.showOneLayer(LAYER_WAIT);
	}

	private MtopPublic.IMtopListener<MtopTaGetVideoChannelResp> mMtopListener =
			new MtopPublic.IMtopListener<MtopTaGetVideoChannelResp>() {
				@Override
				public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaGetVideoChannelResp mtopRespDo,
									   MtopPublic.MtopDataSource emSource) {
					refreshContentView(mtopRespDo);
				}

				@Override
				public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
					mLayerLayout.showOneLayer(LAYER_EMPTY);
				}
			};

	private void refreshContentView(MtopTaGetVideoChannelResp mtopRespDo) {
		mLayerLayout.showOneLayer(LAYER_CONTENT);

		ViewPager viewPager = (ViewPager) mView.findViewById(R.id.hotmovie_view_pager);
		// A new adapter is built on every successful reply, so the tabs are replaced by the
		// channels in this reply's result.
		TabPageAdapter tabPageAdapter = new TabPageAdapter(getChildFragmentManager(), mtopRespDo.result);
		viewPager.setAdapter(tabPageAdapter);
		viewPager.setOffscreenPageLimit(TAB_FRAGMENT_COUNT);
		TabPageIndicator indicator = (TabPageIndicator) mView.findViewById(R.id.hotmovie_pager_indicator);
		indicator.setViewPager(viewPager);

		tabPageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling and unregistering here pairs with the setup in onViewCreated, so no callback
		// reaches mLayerLayout or mView after the view is gone.
		SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
		ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
	}
}
