/*
 * Shows one photo album as a grid page. create stores the album in the fragment arguments under
 * "album", and onViewCreated reads it back. It then titles the page with the album name and fills
 * a GridView through PhotoAlbumFolderAdapter, passing the album id and item list. Keeping the
 * album in the arguments rather than only in a field lets it be restored when Android recreates
 * the fragment.
 */
package com.yunos.tvhelper.ui.localprojection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.adapter.PhotoAlbumFolderAdapter;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoAlbum;

public class PhotoFolderFragment extends PageFragment {

    private final String TAG = LogEx.tag(this);

    private PhotoAlbum mPhotoAlbum;

    private GridView mItemsGridView;

    public static PhotoFolderFragment create(PhotoAlbum photoAlbum) {
        PhotoFolderFragment instance = new PhotoFolderFragment();
        Bundle bundle = new Bundle();
        // Stored as Serializable, so after the arguments are restored the album can come back as a
        // deserialized copy rather than the caller's object.
        bundle.putSerializable("album", photoAlbum);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected UtPublic.UtPage getUtPage() { return UtPublic.UtPage.LPROJ_ALBUM; }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup pageConentView) {
        super.onCreatePageContentView(inflater, pageConentView);
        inflater.inflate(R.layout.fragment_photo_folder, pageConentView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Requires the fragment to have been built through create; otherwise getArguments returns
        // null here.
        mPhotoAlbum = (PhotoAlbum)getArguments().getSerializable("album");

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).
                setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        // title bar text
        titlebar().center(TitleElem_title.class).setTitle(mPhotoAlbum.mName);
        mItemsGridView = (GridView) view.findViewById(R.id.photo_album_folder_item_gridview);
        PhotoAlbumFolderAdapter photoAlbumFolderAdapter = new PhotoAlbumFolderAdapter(getActivity(), mPhotoAlbum.id, mPhotoAlbum.mItemList);
        mItemsGridView.setAdapter(photoAlbumFolderAdapter);
    }
}
