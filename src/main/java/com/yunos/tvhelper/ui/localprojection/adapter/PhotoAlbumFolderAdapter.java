/*
 * A BaseAdapter for a GridView over a photo list the caller supplies; unlike
 * FolderAlbumContentAdapter, it does not fetch the album itself. Each cell loads its photo with
 * Glide and carries its position under the tag key R.id.photo_item_pic. The shared click listener
 * reads that tag and opens ImagePreviewActivity for this album.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.activity.ImagePreviewActivity;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one album for a GridView; a tap opens the photo preview at that photo.
 */
public class PhotoAlbumFolderAdapter extends BaseAdapter {
    private final Context mCtx;
    private final String mAlbumId;
    private final List<PhotoItem> mItems;

    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag(R.id.photo_item_pic);
            if (pos != null) {
                ImagePreviewActivity.open(mCtx, pos, mAlbumId);
            }
        }
    };

    public PhotoAlbumFolderAdapter(Context ctx, String albumId, List<PhotoItem> items) {
        mCtx = ctx;
        mAlbumId = albumId;
        // A null list becomes an empty one, so getCount and getItem never see null.
        mItems = (items != null) ? items : new ArrayList<PhotoItem>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.lproj_photo_item, parent, false);
            // The listener is attached only once, when the view is inflated; reused views keep it.
            convertView.setOnClickListener(mOnItemClickListener);
        }
        // The position is rewritten on every call, because convertView may have shown another
        // position before.
        convertView.setTag(R.id.photo_item_pic, position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.photo_item_pic);
        Glide.with(mCtx).load(mItems.get(position).mPath).placeholder(R.drawable.image_default)
                .centerCrop().dontAnimate().into(pic);
        return convertView;
    }
}
