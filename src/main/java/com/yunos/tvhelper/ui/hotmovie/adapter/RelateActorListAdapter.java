/*
 * Shows a horizontal-style list of related actors with a name and a circle-cropped picture each,
 * and opens ActorActivity for the tapped actor. Each bind stores the ArtistDO as the item view's
 * tag, and one shared click listener reads it back to find the actor. setActorList swaps the list
 * and redraws all rows.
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
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.ActorActivity;
import com.yunos.tvhelper.ui.hotmovie.data.ArtistDO;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

import java.util.List;

public class RelateActorListAdapter extends RecyclerView.Adapter<RelateActorListAdapter.RelateActorViewHolder> {
    private Context mCtx;
    private List<ArtistDO> mActors;

    public RelateActorListAdapter(Context context, List<ArtistDO> actors) {
        mCtx = context;
        mActors = actors;
    }

    /**
     * Replaces the list reference, which may be null, and rebinds every row.
     */
    public void setActorList(List<ArtistDO> actors) {
        mActors = actors;
        notifyDataSetChanged();
    }

    @Override
    public RelateActorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.actor_item, parent, false);
        return new RelateActorViewHolder(view);
    }

    public class RelateActorViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameView;
        private ImageView mPicView;

        public RelateActorViewHolder(View itemView) {
            super(itemView);
            mPicView = (ImageView) itemView.findViewById(R.id.iv_actor_head);
            mNameView = (TextView) itemView.findViewById(R.id.tv_actor_name);
            // Every holder shares the single listener below; it tells rows apart by the tag set at
            // bind time.
            itemView.setOnClickListener(mOnClickListener);
        }
    }

    public void onBindViewHolder(RelateActorViewHolder holder, int position) {
        ArtistDO artist = mActors.get(position);
        holder.mNameView.setText(artist.name);
        Glide.with(mCtx)
                .load(artist.picUrl)
                .placeholder(R.drawable.image_default)
                .transform(new CenterCrop(LegoApp.ctx()), new GlideCircleTransform())
                .dontAnimate()
                .into(holder.mPicView);
        // The tag is what the click listener reads, so it must be set on every bind.
        holder.itemView.setTag(artist);
    }

    /**
     * The adapter's Context must be a BaseActivity, since it is cast to one before opening the
     * actor screen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ArtistDO artist = (ArtistDO) view.getTag();
            // The identify extra is the localized actor string, not a value from the artist.
            ActorActivity.open((BaseActivity) mCtx, artist.personId, mCtx.getString(R.string.actor));
        }
    };

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until setActorList supplies one.
        return mActors == null ? 0 : mActors.size();
    }
}
