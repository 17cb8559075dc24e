/*
 * Shows the video list held by the VideoDataMgr singleton, switching a LayerLayout between an
 * empty layer and a content layer. onViewCreated finds the layer layout and the RecyclerView, then
 * initData reads the list once. With no items it shows the empty layer and stops. Otherwise it
 * shows the content layer and binds a VideoAdapter in a vertical linear list with spacing between
 * items.
 */
package com.yunos.tvhelper.ui.localprojection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.adapter.VideoAdapter;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.video.VideoDataMgr;
import com.yunos.tvhelper.ui.localprojection.view.ItemVerticalDecoration;

import java.util.ArrayList;

public class VideoFragment extends Fragment {

    /**
     * Layer indices for LayerLayout.showOneLayer; the empty layer is 0 and the list layer is 1.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_CONTENT = 1;

    private LayerLayout mLayerlayout;
    private RecyclerView mRecyclerView;
    private VideoAdapter mVideoAdapter;

    public static VideoFragment create() {
        return new VideoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, since Fragment.onCreateView must return a view that the
        // framework itself attaches to container.
        return inflater.inflate(R.layout.layout_video_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLayerlayout = (LayerLayout) view.findViewById(R.id.video_layerlayout);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.video_list_recycler);
        initData();
    }

    private void initData() {
        if (VideoDataMgr.getInst().getVideoList().size() == 0){
            mLayerlayout.showOneLayer(LAYER_EMPTY);
            // Returning early leaves mVideoAdapter null and the RecyclerView without an adapter or
            // layout manager.
            return;
        }
        mLayerlayout.showOneLayer(LAYER_CONTENT);

        ArrayList<MediaItem> dataList = VideoDataMgr.getInst().getVideoList();
        mVideoAdapter = new VideoAdapter(getContext(), dataList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The spacing is read from item_vertical_space as a pixel size and applied between the
        // list rows.
        ItemVerticalDecoration itemVerticalDecoration = new ItemVerticalDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.item_vertical_space));
        mRecyclerView.addItemDecoration(itemVerticalDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mVideoAdapter);
    }
}
