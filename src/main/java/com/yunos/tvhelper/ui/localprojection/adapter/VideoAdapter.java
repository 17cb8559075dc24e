/*
 * Lists video MediaItem entries as RecyclerView rows with a title, a duration and a Glide
 * thumbnail loaded from the file's full path. Binding stores each item as the row tag. A click
 * reads the tag back, adds the item to VideoDataMgr, opens VideoPlayActivity at the item's index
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
import com.yunos.tvhelper.ui.localprojection.activity.VideoPlayActivity;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.video.VideoDataMgr;

import java.util.ArrayList;
import java.util.Properties;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Non-static so each row can attach the adapter's shared mOnclickListener.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPicView;

        public TextView mTitleView;

        public TextView mDurationView;

        public VideoViewHolder(View container) {
            super(container);
            mPicView = (ImageView) container.findViewById(R.id.video_item_pic);
            mTitleView = (TextView) container.findViewById(R.id.video_item_name);
            mDurationView = (TextView) container.findViewById(R.id.video_item_duration);

            container.setOnClickListener(mOnclickListener);
        }
    }

    private Context mCtx;

    private ArrayList<MediaItem> mVideoList;

    /**
     * VideoDataMgr receives the item before VideoPlayActivity opens. The position is found by
     * equality in mVideoList and is -1 if the item is absent.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MediaItem mediaItem = (MediaItem) v.getTag();
            VideoDataMgr.getInst().addVideoNode(mediaItem);
            int position = mVideoList.indexOf(mediaItem);
            VideoPlayActivity.open(mCtx, position);

            uploadUt((MediaItem) v.getTag());
        }
    };

    /**
     * Holds the caller's list by reference; binding, counting and the click lookups all read this
     * same list.
     */
    public VideoAdapter(Context ctx, ArrayList<MediaItem> list) {
        mCtx = ctx;
        mVideoList = list;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        MediaItem item = mVideoList.get(position);
        // Title and duration are set only when they are valid strings; otherwise the view keeps
        // the text it already held.
        if (StrUtil.isValidStr(item.getTitle())) {
            holder.mTitleView.setText(item.getTitle());
        }
        if (StrUtil.isValidStr(item.getDuration())) {
            holder.mDurationView.setText(item.getDuration());
        }

        // The thumbnail is center-cropped into the view, and the default video drawable shows
        // until the image from the path is loaded.
        if (StrUtil.isValidStr(item.getFullPath())) {
            Glide.with(mCtx).load(item.getFullPath()).dontAnimate().centerCrop().placeholder(R.drawable.video_item_default_s).into(holder.mPicView);
        }
        holder.itemView.setTag(item);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mVideoList == null) {
            return 0;
        }
        return mVideoList.size();
    }

    private void uploadUt(MediaItem item) {
        Properties prop = new Properties();
        prop.setProperty("tab", "Video");
        // Properties rejects null values, so a null title or id is left out.
        if (item.getTitle() != null) {
            prop.setProperty("video_name", item.getTitle());
        }
        if (item.getId() != null) {
            prop.setProperty("video_id", item.getId());
        }
        // One-based: the first video reports 1, and indexOf's -1 for a missing item gives 0.
        prop.setProperty("position", String.valueOf(mVideoList.indexOf(item) + 1));
        SupportApiBu.api().ut().ctrlClicked("LOCAL_MEDIA_CLICK", prop);
    }
}
