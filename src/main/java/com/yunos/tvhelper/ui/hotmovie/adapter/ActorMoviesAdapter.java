/*
 * Shows an actor's works as a list of cover images with titles, opens the detail page on a tap and
 * reports the click with its list position. setProgramList swaps the whole list and refreshes
 * every row. Each holder attaches the shared click listener when it is built. onBindViewHolder
 * stores the RefShow as the row's tag, and the listener reads it back from there.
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
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTvAssistGetPersonInfoResp;

import java.util.List;
import java.util.Properties;

public class ActorMoviesAdapter extends RecyclerView.Adapter<ActorMoviesAdapter.ActorMoviesHolder> {

    private Context mCtx;
    private List<MtopTvAssistGetPersonInfoResp.RefShow> mProgramList;
    /**
     * Added straight onto the cover URL, so for example a URL ending in ".jpg" is loaded as
     * ".jpg?x-oss-process=image/resize,m_lfit,h_300,w_200".
     */
    private String RESIZE_PARAM = "?x-oss-process=image/resize,m_lfit,h_300,w_200";

    public ActorMoviesAdapter(Context ctx, List<MtopTvAssistGetPersonInfoResp.RefShow> programList) {
        mCtx = ctx;
        mProgramList = programList;
    }

    /**
     * The new list may be null, since getItemCount then reports 0 and nothing gets bound.
     */
    public void setProgramList(List<MtopTvAssistGetPersonInfoResp.RefShow> programList) {
        this.mProgramList = programList;
        notifyDataSetChanged();
    }

    @Override
    public ActorMoviesAdapter.ActorMoviesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mCtx).inflate(R.layout.layout_actor_moive_item,
                parent, false);
        return new ActorMoviesHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ActorMoviesHolder holder, int position) {
        MtopTvAssistGetPersonInfoResp.RefShow program = mProgramList.get(position);
        Glide.with(mCtx)
                .load(program.showVthumbUrl + RESIZE_PARAM)
                .dontAnimate()
                .centerCrop()
                .into(holder.mPicView);
        holder.mNameView.setText(program.showName);
        holder.itemView.setTag(program);
    }

    @Override
    public int getItemCount() {
        return mProgramList == null ? 0 : mProgramList.size();
    }

    /**
     * The class is not static so that it can reach the adapter's mOnClickListener, which already
     * exists because field initializers run before the constructor body.
     */
    public class ActorMoviesHolder extends RecyclerView.ViewHolder {

        public ImageView mPicView;
        public TextView mNameView;

        public ActorMoviesHolder(View itemView) {
            super(itemView);
            mNameView = (TextView)itemView.findViewById(R.id.actor_movie_name);
            mPicView = (ImageView)itemView.findViewById(R.id.actor_movie_pic);
            itemView.setOnClickListener(mOnClickListener);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MtopTvAssistGetPersonInfoResp.RefShow program = (MtopTvAssistGetPersonInfoResp.RefShow)v.getTag();
            // The detail page is opened with programId, which is also sent as content_id.
            MovieDetailActivity.open(mCtx, program.programId, null);
            Properties prop = new Properties();
            prop.setProperty("content_id", program.programId);
            prop.setProperty("content_name", program.showName);
            // The position comes from indexOf when the row is clicked. It is the first entry equal
            // to the tapped show in the list as it is at that moment.
            prop.setProperty("pos", String.valueOf(mProgramList.indexOf(program)));
            SupportApiBu.api().ut().ctrlClicked("hot_work", prop);
        }
    };

}
