/*
 * Shows a programme's actors as round head images with names, opens the actor page on a tap and
 * reports the click through the UT API. There are two constructors. One takes the whole
 * video-detail response, uses its artist list and keeps it so album data can be added to the
 * report. The other takes only an artist list, which leaves mProgramInfo null. Rows share one
 * listener that finds the tapped DetailArtistDO through the tag set in onBindViewHolder.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieActorActivity;
import com.yunos.tvhelper.ui.hotmovie.data.DetailArtistDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

import java.util.List;
import java.util.Properties;

public class ActorListAdapter extends RecyclerView.Adapter<ActorListAdapter.ViewHolder>{

    /**
     * Stays null when the list-only constructor is used; sendUT checks for that before reading
     * album data.
     */
    private MtopYoukuGetVideoDetailResp mProgramInfo;
    private List<DetailArtistDO> mArtistList;
    private LayoutInflater mInflater;

    private Context mCtx;

    /**
     * The response must be non-null, and its artist list is taken by reference.
     */
    public ActorListAdapter(Context ctx, MtopYoukuGetVideoDetailResp programInfo){
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        this.mProgramInfo = programInfo;
        mArtistList = this.mProgramInfo.artist;
    }

    /**
     * No programme info is kept here, so reports for this adapter never carry album fields.
     */
    public ActorListAdapter(Context ctx, List<DetailArtistDO> artistList){
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        mArtistList = artistList;
    }

    @Override
    public int getItemCount() {
        return mArtistList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DetailArtistDO artist = mArtistList.get(position);
        holder.mName.setText(artist.name);
        Glide.with(mCtx)
                .load(artist.thumbUrl)
                .placeholder(R.drawable.image_default)
                .transform(new CenterCrop(LegoApp.ctx()), new GlideCircleTransform())
                .dontAnimate()
                .into(holder.mCivActor);
        // The click listener reads this tag back, so the tag always matches the current binding of
        // a recycled view.
        holder.itemView.setTag(artist);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.actor_item, parent, false);
        ViewHolder viewHolder = new ViewHolder (view);

        view.setOnClickListener(mOnClickListener);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView mCivActor;
        public TextView mName;

        public ViewHolder(View itemView) {
            super(itemView);
            mCivActor = (ImageView)itemView.findViewById(R.id.iv_actor_head);
            mName = (TextView)itemView.findViewById(R.id.tv_actor_name);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DetailArtistDO artist = (DetailArtistDO)v.getTag();
            // Same as the related-person adapter, the Context must be a BaseActivity or this cast
            // fails on click.
            MovieActorActivity.open((BaseActivity)mCtx, artist.personId);
            sendUT(artist);
        }
    };

    /**
     * Each album field is added on its own and only when it is a valid string, so a show with an
     * id but no name reports only album_id.
     */
    private void sendUT(DetailArtistDO artist) {
        Properties prop = new Properties();
        if (mProgramInfo != null && mProgramInfo.show != null) {
            if (StrUtil.isValidStr(mProgramInfo.show.showId)) {
                prop.setProperty("album_id", mProgramInfo.show.showId);
            }

            if (StrUtil.isValidStr(mProgramInfo.show.showName)) {
                prop.setProperty("album_name", mProgramInfo.show.showName);
            }
        }

        // The actor fields are always added, and Properties rejects null values, so personId and
        // name must be present.
        prop.setProperty("actor_id", artist.personId);
        prop.setProperty("actor_name", artist.name);
        SupportApiBu.api().ut().ctrlClicked("actor", prop);
    }
}
