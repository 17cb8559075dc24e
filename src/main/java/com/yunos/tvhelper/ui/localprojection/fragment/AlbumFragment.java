/*
 * Shows the photo albums as a two-column grid, or an empty state when there are none. After
 * inflation, onViewCreated finds the layered container and the grid, then reads the album list
 * from the shared PhotoHelper instance. Either the empty layer or the content layer is shown. Only
 * the content path builds the adapter, the spacing decoration and the layout manager. The album
 * list is read once, when the view is created.
 */
package com.yunos.tvhelper.ui.localprojection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.adapter.AlbumAdapter;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoHelper;
import com.yunos.tvhelper.ui.localprojection.view.GridItemDecoration;

public class AlbumFragment extends Fragment {

    /**
     * Layer identifiers passed to LayerLayout.showOneLayer to choose which single layer is
     * visible.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_LOAD = 1;
    private static final int LAYER_CONTENT = 2;

    private AlbumAdapter mAlbumAdapter;
    private LayerLayout mLayerLayout;
    private RecyclerView mRecyclerView;

    public static AlbumFragment create(){
        return new AlbumFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_album_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }


    /**
     * Must run after inflation, because both lookups use the inflated view.
     */
    private void initUI(View view){
        mLayerLayout = (LayerLayout) view.findViewById(R.id.album_layer);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.albums_content_recyclerview);
        initData();
    }

    /**
     * Empty and non-empty lists are told apart by size only; the list itself is fetched from
     * PhotoHelper again for the adapter.
     */
    private void initData(){
        if (PhotoHelper.getInst().getAlbumList().size()==0){
            mLayerLayout.showOneLayer(LAYER_EMPTY);

        }else{
            mLayerLayout.showOneLayer(LAYER_CONTENT);
            mAlbumAdapter = new AlbumAdapter(getContext(), PhotoHelper.getInst().getAlbumList());
            // The span count of 2 matches the column count given to the decoration, so the item
            // spacing lines up with the grid columns.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            // album_item_space is resolved to whole pixels before it is passed to the decoration.
            GridItemDecoration decoration = new GridItemDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.album_item_space), 2);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAlbumAdapter);
        }
    }
}
