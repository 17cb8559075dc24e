/*
 * Lists music MediaItem entries as RecyclerView rows showing title, artist and album art. The art
 * URL is looked up from MusicDataMgr by album id. Binding stores each item as the row tag. A click
 * reads the tag back, adds the item to MusicDataMgr, opens MusicPlayActivity at the item's index
 * in this adapter's list and reports the click with a one-based position.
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
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.activity.MusicPlayActivity;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.music.MusicDataMgr;

import java.util.ArrayList;
import java.util.Properties;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    /**
     * Non-static so each row can attach the adapter's shared mOnclickListener.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPicView;

        public TextView mArtistView;

        public TextView mTitleView;

        public MusicViewHolder(View container) {
            super(container);
            mPicView = (ImageView) container.findViewById(R.id.music_item_pic);
            mArtistView = (TextView) container.findViewById(R.id.music_item_artist);
            mTitleView = (TextView) container.findViewById(R.id.music_item_title);

            container.setOnClickListener(mOnclickListener);
        }
    }

    private Context mCtx;

    private ArrayList<MediaItem> mMusicList;

    /**
     * The item is added to MusicDataMgr before MusicPlayActivity opens. The index is the item's
     * position in mMusicList by equality, or -1 if it is not there.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MediaItem mediaItem = (MediaItem) v.getTag();
            MusicDataMgr.getInst().addMediaNode(mediaItem);
            int index = mMusicList.indexOf(mediaItem);
            MusicPlayActivity.open(mCtx, index);

            uploadUt((MediaItem) v.getTag());
        }
    };

    /**
     * The list is held by reference, so the index lookups in the click handler see the same list
     * that rows are bound from.
     */
    public MusicAdapter(Context ctx, ArrayList<MediaItem> list) {
        mCtx = ctx;
        mMusicList = list;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_music_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        final MediaItem item = mMusicList.get(position);

        // Both text fields are always written, with an empty string when the value is invalid, so
        // a recycled row never shows the previous song's title or artist.
        if (StrUtil.isValidStr(item.getTitle())) {
            holder.mTitleView.setText(item.getTitle());
        } else {
            holder.mTitleView.setText("");
        }
        if (StrUtil.isValidStr(item.getArtist())) {
            holder.mArtistView.setText(item.getArtist());
        } else {
            holder.mArtistView.setText("");
        }
        holder.itemView.setTag(item);
        // Album art is looked up by album id; without a valid string a null load clears the old
        // cover of the reused row.
        final String url = MusicDataMgr.getInst().getMusicAlbumPic(item.getAlbumId());
        if (StrUtil.isValidStr(url)) {
            Glide.with(mCtx).load(url).dontAnimate().into(holder.mPicView);
        } else {
            Glide.with(mCtx).load((String) null).into(holder.mPicView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mMusicList == null) {
            return 0;
        }
        return mMusicList.size();
    }

    private void uploadUt(MediaItem item) {
        Properties prop = new Properties();
        prop.setProperty("tab", "Music");
        // Properties rejects null values, so a null title or id is left out.
        if (item.getTitle() != null) {
            prop.setProperty("music_name", item.getTitle());
        }
        if (item.getId() != null) {
            prop.setProperty("music_id", item.getId());
        }
        // One-based: the first song reports 1, and an item missing from the list reports 0 because
        // indexOf returns -1.
        prop.setProperty("position", String.valueOf(mMusicList.indexOf(item) + 1));
        SupportApiBu.api().ut().ctrlClicked("LOCAL_MEDIA_CLICK", prop);
    }
}
