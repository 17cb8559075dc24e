/*
 * Shows a list of PhotoAlbum entries as RecyclerView rows. Each row has the album name, its item
 * count and up to four images that Glide loads from the paths of the album's first items.
 * onBindViewHolder stores the album as the row's tag. The one shared click listener reads that tag
 * back, opens FolderAlbumActivity for the album and then reports the click with its one-based list
 * position. The context is cast to BaseActivity on click, so the adapter must be built with such
 * an activity.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.activity.FolderAlbumActivity;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoAlbum;

import java.util.List;
import java.util.Properties;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {


    /**
     * Inner and non-static so each row can attach the adapter's mOnItemClickListener, which is set
     * up with the adapter before any holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mNameView;

        public TextView mCountView;

        public ImageView mPic;

        public ImageView mPicFirst;

        public ImageView mPicSecond;

        public ImageView mPicThird;

        public ViewHolder(View container) {
            super(container);
            mNameView = (TextView) container.findViewById(R.id.album_name);
            mCountView = (TextView) container.findViewById(R.id.album_item_count);
            mPic = (ImageView) container.findViewById(R.id.album_large_item);
            mPicFirst = (ImageView) container.findViewById(R.id.album_item_1);
            mPicSecond = (ImageView) container.findViewById(R.id.album_item_2);
            mPicThird = (ImageView) container.findViewById(R.id.album_item_3);

            container.setOnClickListener(mOnItemClickListener);
        }

    }

    private Context mCtx;

    private List<PhotoAlbum> mAlbumList;

    /**
     * Shared by every row; it finds its album only through the tag set in onBindViewHolder.
     */
    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoAlbum album = (PhotoAlbum) v.getTag();
            FolderAlbumActivity.open((BaseActivity) mCtx, album.mName, album.id);
            uploadUt(album);
        }
    };

    public AlbumAdapter(Context ctx, List<PhotoAlbum> list) {
        mCtx = ctx;
        mAlbumList = list;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mAlbumList == null) {
            return 0;
        }
        return mAlbumList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_album_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final PhotoAlbum album = mAlbumList.get(i);
        final ViewHolder holder = viewHolder;
        holder.mNameView.setText(album.mName);
        holder.mCountView.setText(String.valueOf(album.mCount));
        // Item 0 goes to the large image and items 1 to 3 go to the three small ones. Each slot
        // with no item is cleared, so a recycled row doesn't keep an earlier album's picture. For
        // example, an album of two items loads mPic and mPicFirst and clears mPicSecond and
        // mPicThird.
        if (album.mItemList.size() >= 1) {
            Glide.with(mCtx).load(album.mItemList.get(0).mPath).dontAnimate().into(holder.mPic);
        } else {
            Glide.clear(holder.mPic);
        }

        if (album.mItemList.size() >= 2) {
            Glide.with(mCtx).load(album.mItemList.get(1).mPath).dontAnimate().into(holder.mPicFirst);
        } else {
            Glide.clear(holder.mPicFirst);
        }

        if (album.mItemList.size() >= 3) {
            Glide.with(mCtx).load(album.mItemList.get(2).mPath).dontAnimate().into(holder.mPicSecond);
        } else {
            Glide.clear(holder.mPicSecond);
        }

        if (album.mItemList.size() >= 4) {
            Glide.with(mCtx).load(album.mItemList.get(3).mPath).dontAnimate().into(holder.mPicThird);
        } else {
            Glide.clear(holder.mPicThird);
        }

        // Set at the end of binding so the click listener can recover this album from the row
        // view.
        viewHolder.itemView.setTag(album);
    }

    private void uploadUt(PhotoAlbum album) {
        Properties prop = new Properties();
        prop.setProperty("tab", "Album");
        // Properties rejects null values, so a null name or id is left out.
        if (album.mName != null) {
            prop.setProperty("album_name", album.mName);
        }
        if (album.id != null) {
            prop.setProperty("album_id", album.id);
        }
        // indexOf finds the album by equality, and adding 1 makes the position one-based. The
        // first album reports 1, and an album no longer in the list reports 0 because indexOf
        // returns -1.
        prop.setProperty("position", String.valueOf(mAlbumList.indexOf(album) + 1));
        SupportApiBu.api().ut().ctrlClicked("LOCAL_MEDIA_CLICK", prop);
    }
}
