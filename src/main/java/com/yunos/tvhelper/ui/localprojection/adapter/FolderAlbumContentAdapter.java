/*
 * Looks up the album once, in the constructor, in PhotoHelper's album map, and keeps its item
 * list; a missing helper, map or album gives an empty grid. Binding loads each photo path with
 * Glide and stores the position as the view's tag. One shared click listener reads that tag and
 * opens ImagePreviewActivity with the position and the album id.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.activity.ImagePreviewActivity;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoAlbum;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoHelper;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one album (by id, from PhotoHelper) as a grid; a tap opens the photo preview at
 * that photo.
 */
public class FolderAlbumContentAdapter extends RecyclerView.Adapter<FolderAlbumContentAdapter.ViewHolder> {

    /**
     * Not static, so each holder can attach the adapter's shared listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPic;

        public ViewHolder(View container) {
            super(container);
            mPic = (ImageView) container.findViewById(R.id.photo_item_pic);
            container.setOnClickListener(mOnItemClickListener);
        }
    }

    private final Context mCtx;
    private final String mAlbumId;
    private final List<PhotoItem> mItems;

    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (pos != null) {
                ImagePreviewActivity.open(mCtx, pos, mAlbumId);
            }
        }
    };

    public FolderAlbumContentAdapter(Context ctx, String albumId) {
        mCtx = ctx;
        mAlbumId = albumId;
        PhotoAlbum album = null;
        if (PhotoHelper.haveInst() && PhotoHelper.getInst().getAlbumMapList() != null) {
            album = PhotoHelper.getInst().getAlbumMapList().get(albumId);
        }
        // Holds the album's own list object, so the grid shows that list; after the list changes,
        // the adapter must be notified for the grid to redraw.
        mItems = (album != null) ? album.mItemList : new ArrayList<PhotoItem>();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.lproj_photo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is rewritten on every bind, so a recycled view always reports its current
        // position.
        holder.itemView.setTag(position);
        Glide.with(mCtx).load(mItems.get(position).mPath).placeholder(R.drawable.image_default)
                .centerCrop().dontAnimate().into(holder.mPic);
    }
}
