/*
 * Shows a list of ProgramDO entries as cells with a name and a picture, and opens the movie detail
 * screen for the tapped entry. onBindViewHolder stores each program's id as the item view's tag,
 * and the one shared click listener reads that tag back as a String. The binding and the click
 * handler must therefore agree on what the tag holds.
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
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;

import java.util.List;

public class ActorDetailYearCategryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mCtx;
    private LayoutInflater mInflater;
    private List<ProgramDO> mProgramList;

    public ActorDetailYearCategryAdapter(Context context, List<ProgramDO> programList) {
        mCtx = context;
        mProgramList = programList;
        mInflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getItemCount() {
        return mProgramList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a MovieViewHolder.
        ProgramDO program = mProgramList.get(position);
        ((MovieViewHolder)viewHolder).mNameView.setText(program.name);
        viewHolder.itemView.setTag(program.id);

        // A fixed suffix is appended to picUrl before loading. movie_default shows until the image
        // arrives, and dontAnimate makes Glide skip its fade-in.
        Glide.with(mCtx).load(program.picUrl + "@200h_150w_2e")
                .placeholder(R.drawable.movie_default)
                .centerCrop()
                .dontAnimate()
                .into(((MovieViewHolder)viewHolder).mPicView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = mInflater.inflate(R.layout.movie_item, parent, false);
        return new MovieViewHolder(view);
    }

    /**
     * An inner class so its constructor can reach the adapter's mOnClickListener; the listener is
     * attached once per created view, not on each bind.
     */
    public class MovieViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameView;
        public ImageView mPicView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.movie_item_name);
            mPicView = (ImageView) itemView.findViewById(R.id.movie_item_pic);
            itemView.setOnClickListener(mOnClickListener);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the program id set in onBindViewHolder, so a recycled view always opens
            // the program it currently shows.
            String programId = (String)v.getTag();
            MovieDetailActivity.openSelf(mCtx, programId);
        }
    };
}
