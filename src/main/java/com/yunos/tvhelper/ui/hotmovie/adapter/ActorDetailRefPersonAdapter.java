/*
 * Shows a person's related people as a list of round head images with names, and opens an actor
 * page when one is tapped. onCreateViewHolder inflates each row and attaches one listener that
 * every row shares. onBindViewHolder fills the row and stores its RefPerson as the view's tag. On
 * a tap the listener reads that tag back, opens MovieActorActivity with the person id and then
 * reports the click through the UT API.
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
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieActorActivity;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTvAssistGetPersonInfoResp;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

import java.util.List;
import java.util.Properties;

public class ActorDetailRefPersonAdapter extends RecyclerView.Adapter<ActorDetailRefPersonAdapter.ViewHolder>{

    /**
     * Held by reference and never null-checked, so getItemCount needs a non-null list.
     */
    private List<MtopTvAssistGetPersonInfoResp.RefPerson> mArtistList;
    private LayoutInflater mInflater;

    /**
     * Used for Glide and, on click, cast to BaseActivity, so the adapter must be built with a
     * BaseActivity.
     */
    private Context mCtx;

    public ActorDetailRefPersonAdapter(Context ctx, List<MtopTvAssistGetPersonInfoResp.RefPerson> artistList){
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
        MtopTvAssistGetPersonInfoResp.RefPerson artist = mArtistList.get(position);
        holder.mName.setText(artist.name);
        // CenterCrop and GlideCircleTransform are applied in the order given, so the image is
        // cropped to fill the view before the second transform runs.
        Glide.with(mCtx)
                .load(artist.thumbUrl)
                .placeholder(R.drawable.image_default)
                .transform(new CenterCrop(LegoApp.ctx()), new GlideCircleTransform())
                .dontAnimate()
                .into(holder.mCivActor);
        // The tag is the hand-off to the click listener, and rebinding a recycled view moves it to
        // the current item.
        holder.itemView.setTag(artist);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.actor_item, parent, false);
        ViewHolder viewHolder = new ViewHolder (view);

        // The listener is a field initializer, and those run before the constructor body, so it is
        // already set here.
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

    /**
     * Shared by all rows, so it finds which person was tapped only through the view's tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MtopTvAssistGetPersonInfoResp.RefPerson artist
                    = (MtopTvAssistGetPersonInfoResp.RefPerson)v.getTag();
            MovieActorActivity.open((BaseActivity)mCtx, artist.personId);
            sendUT(artist);
        }
    };

    /**
     * Properties does not accept null values, so personId and name must both be set.
     */
    private void sendUT(MtopTvAssistGetPersonInfoResp.RefPerson artist) {
        Properties prop = new Properties();
        prop.setProperty("actor_id", artist.personId);
        prop.setProperty("actor_name", artist.name);
        SupportApiBu.api().ut().ctrlClicked("actor", prop);
    }
}
