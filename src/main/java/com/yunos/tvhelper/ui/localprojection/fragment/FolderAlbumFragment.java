/*
 * Page that shows the photos of one album in a four-column grid, under a title bar with a back
 * element and the album name. create stores the album name and id in the fragment arguments.
 * onViewCreated first sets up the title bar and finds the grid, then builds the adapter from the
 * album id. The arguments are read without a null check, so the fragment must be built through
 * create or given the same keys. getUtPage reports the page to the base class as LPROJ_ALBUM.
 */
package com.yunos.tvhelper.ui.localprojection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.adapter.FolderAlbumContentAdapter;
import com.yunos.tvhelper.ui.localprojection.view.GridItemDecoration;

public class FolderAlbumFragment extends PageFragment{

    private RecyclerView mRecyclerView;

    private FolderAlbumContentAdapter mAdapter;

    /**
     * The keys "albumName" and "albumId" must match the ones read in initUI and initData.
     */
    public static FolderAlbumFragment create(String name, String id){
        FolderAlbumFragment fragment = new FolderAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("albumName", name);
        bundle.putString("albumId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.LPROJ_ALBUM;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        // Passing a parent to inflate attaches the album layout directly into the content area
        // that the base page provides.
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.layout_album, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initData();
    }

    private void initUI(View view){
        // The title element has to be placed first, because center(TitleElem_title.class) looks it
        // up to set the text.
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                  .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        String title = getArguments().getString("albumName");
        titlebar().center(TitleElem_title.class).setTitle(title);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.album_item_recycler);
    }

    private void initData(){
        String id = getArguments().getString("albumId");
        mAdapter = new FolderAlbumContentAdapter(getContext(), id);
        // A span count of 4 is passed to both the layout manager and the decoration, so the
        // spacing matches the columns; item_space is a different dimension from the album grid's.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        GridItemDecoration decoration = new GridItemDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.item_space), 4);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }
}
