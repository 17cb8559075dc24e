/*
 * Shows an actor's details from one MtopTaGetArtistPersonInfoResp as a RecyclerView with a header
 * row and an optional programs row. Position 0 is the header; any other position uses the programs
 * type. onCreateViewHolder inflates the layout for the view type, the header is filled in
 * onBindViewHolder with text and a Glide image, and the programs view gets its list when its
 * holder is built. The response is fixed at construction and must not be null.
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
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetArtistPersonInfoResp;
import com.yunos.tvhelper.ui.hotmovie.view.ActorProgramsView;

public class ActorDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mCtx;
    private LayoutInflater mInflater;
    private MtopTaGetArtistPersonInfoResp mMtopResp;

    /**
     * Only the ordinals are used, as view-type ints: Header is 0 and PROGRAMS is 1.
     */
    public enum ContentType {
        Header, PROGRAMS
    }
    public ActorDetailRecyclerAdapter(Context context, MtopTaGetArtistPersonInfoResp mtopResp) {
        mCtx = context;
        mInflater = LayoutInflater.from(mCtx);
        mMtopResp = mtopResp;
    }

    @Override
    public int getItemCount() {
        // One header row always, plus a programs row only when relatePrograms is non-null: null
        // gives 1 item, and any list, even an empty one, gives 2.
        return mMtopResp.relatePrograms == null ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to Header and every other position maps to PROGRAMS.
        ContentType type = ContentType.PROGRAMS;
        if (position == 0) {
            type = ContentType.Header;
        }
        return type.ordinal();
    }

    /**
     * Only header holders are bound here; the programs row already got its data in its holder's
     * constructor.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).mNameView.setText(mMtopResp.name);
            ((HeaderViewHolder) viewHolder).mIdentify.setText(mMtopResp.identify);
            ((HeaderViewHolder) viewHolder).mBirthdayView.setText(mMtopResp.birthTimeStr);
            ((HeaderViewHolder) viewHolder).mAreaView.setText(mMtopResp.area);

            // The placeholder is shown until the image loads; centerCrop fills the square and
            // dontAnimate skips the fade.
            Glide.with(mCtx)
                    .load(mMtopResp.image)
                    .placeholder(R.drawable.image_default)
                    .centerCrop()
                    .dontAnimate()
                    .into(((HeaderViewHolder) viewHolder).mPicView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than the Header ordinal is inflated as the programs layout.
        if (viewType == ActorDetailRecyclerAdapter.ContentType.Header.ordinal()) {
            View view = mInflater.inflate(R.layout.actor_detail_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.actor_detail_programs, parent, false);
            viewHolder = new ProgramsViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * An inner, non-static class, so it reads the adapter's response.
     */
    public class ProgramsViewHolder extends RecyclerView.ViewHolder {
        public ActorProgramsView mActorProgramsView;

        public ProgramsViewHolder(View itemView) {
            super(itemView);
            mActorProgramsView = (ActorProgramsView) itemView.findViewById(R.id.actor_relate_programs_view);
            // The programs are handed over once per holder, so a rebind does not reload them.
            mActorProgramsView.setActorPrograms(mMtopResp.relatePrograms);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameView;
        public ImageView mPicView;
        public TextView mIdentify;
        public TextView mBirthdayView;
        public TextView mAreaView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mPicView = (ImageView) itemView.findViewById(R.id.actor_detail_pic);
            mNameView = (TextView) itemView.findViewById(R.id.actor_detail_name);
            mIdentify = (TextView) itemView.findViewById(R.id.actor_detail_identify);
            mBirthdayView = (TextView) itemView.findViewById(R.id.actor_detail_birthday);
            mAreaView = (TextView) itemView.findViewById(R.id.actor_detail_area);
        }
    }
}
