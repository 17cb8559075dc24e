/*
 * Fills a category grid of programmes showing cover, name, an optional actor line and an optional
 * corner mark. Taps open the detail page and report tab_content analytics. The Context is not
 * passed to the constructor but taken from the parent in onCreateViewHolder, and binding and
 * clicks both use it. The holder is an inner class, so its click listener reads the adapter's
 * channel name and current list when it builds the report.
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
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.view.AppFontTextView;
import com.yunos.tvhelper.ui.app.view.OpMarkView;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.MovieCategoryProgramDO;

import java.util.List;
import java.util.Properties;

public class MovieCatContentAdapter extends RecyclerView.Adapter<MovieCatContentAdapter.MovieItemViewHolder> {

    private List<MovieCategoryProgramDO> mProgramList;

    private Context mCtx;
    /**
     * Sent as tab_name with every click report. It is fixed at construction and cannot be changed
     * afterwards.
     */
    private String mChannelName;

    /**
     * Added straight onto picUrl, so covers are loaded with this resize query attached.
     */
    private String RESIZE_PARAM = "?x-oss-process=image/resize,m_lfit,h_400,w_300";

    public MovieCatContentAdapter(List<MovieCategoryProgramDO> programList, String channelName) {
        mProgramList = programList;
        mChannelName = channelName;
    }

    public void setProgramList(List<MovieCategoryProgramDO> programList) {
        this.mProgramList = programList;
        notifyDataSetChanged();
    }

    @Override
    public MovieItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView creates a holder before it binds one, so mCtx is set by the time
        // onBindViewHolder uses it for Glide.
        mCtx = parent.getContext();
        View itemView = LayoutInflater.from(mCtx).inflate(R.layout.moive_program_item_view, parent, false);
        return new MovieItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (mProgramList == null) return 0;
        return mProgramList.size();
    }

    @Override
    public void onBindViewHolder(MovieItemViewHolder holder, int position) {
        MovieCategoryProgramDO program = mProgramList.get(position);
        holder.mNameView.setText(program.name);
        if (StrUtil.isValidStr(program.actor)) {
            holder.mActorsView.setVisibility(View.VISIBLE);
            // Actors arrive separated by semicolons and are shown separated by slashes, for
            // example "A;B;C" becomes "A/B/C". The pattern has no regex meaning, so each ';' is
            // replaced literally.
            String actorsStr = program.actor.replaceAll(";", "/");
            holder.mActorsView.setText(actorsStr);
        } else {
            // GONE collapses the actor line. The mark below uses INVISIBLE instead, so it keeps
            // its space.
            holder.mActorsView.setVisibility(View.GONE);
        }

        if (StrUtil.isValidStr(program.mark)) {
            // The mark is set before it becomes visible, so the view never shows an old mark from
            // a recycled row.
            holder.mMarkView.setMark(program.mark);
            holder.mMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.mMarkView.setVisibility(View.INVISIBLE);
        }

        Glide.with(mCtx)
                .load(program.picUrl + RESIZE_PARAM)
                .dontAnimate()
                .into(holder.mPicView);
        // The tag is the only link between the clicked view and its programme.
        holder.itemView.setTag(program);
    }

    public class MovieItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPicView;
        public AppFontTextView mNameView;
        public OpMarkView mMarkView;
        public TextView mActorsView;

        public MovieItemViewHolder(View itemView) {
            super(itemView);
            mPicView = (ImageView) itemView.findViewById(R.id.movie_program_item_pic);
            mNameView = (AppFontTextView) itemView.findViewById(R.id.movie_program_item_name);
            mMarkView = (OpMarkView)itemView.findViewById(R.id.opcell_mark);
            mActorsView = (TextView)itemView.findViewById(R.id.movie_program_item_actors);
            itemView.setOnClickListener(mOnclickListener);
        }

        private View.OnClickListener mOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovieCategoryProgramDO program = (MovieCategoryProgramDO) v.getTag();
                // Navigation uses extShowId while the report sends id as content_id, so the two
                // fields serve different purposes.
                MovieDetailActivity.open(mCtx, program.extShowId, null);
                checkSendUt(program);
            }
        };

        private void checkSendUt(MovieCategoryProgramDO program) {
            Properties prop = new Properties();
            prop.setProperty("tab_name", mChannelName);
            prop.setProperty("tab_type", "movie");
            prop.setProperty("content_name", program.name);
            prop.setProperty("content_id", program.id);
            prop.setProperty("content_type", "video");
            // The position is found with indexOf on the list as it is at click time, not on the
            // list as it was when the row was bound.
            prop.setProperty("pos", String.valueOf(mProgramList.indexOf(program)));

            SupportApiBu.api().ut().ctrlClicked("tab_content", prop);
        }
    }



}
