/*
 * Shows a row of recommended shows as covers with names, opens the detail page on a tap and
 * reports a guess_like click. setAlbumInfo can be called at any time to add the current album to
 * later reports. setProgramList replaces the data and refreshes every row. Each bind stores the
 * DetailRecommendDO as the view's tag and attaches the shared listener, which reads the tag back
 * on a click.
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
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.DetailRecommendDO;

import java.util.List;
import java.util.Properties;

public class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.ViewHolder> {

    private Context mCtx;
    private List<DetailRecommendDO> mProgramList;

    /**
     * Optional album context. Each of these fields is sent only when it is a valid string.
     */
    private String mAlbumId;
    private String mAlbumName;

    /**
     * Added straight onto showVthumbUrl, so it asks for a resized cover in the same way as the
     * other adapters.
     */
    private String RESIZE_PARAM = "?x-oss-process=image/resize,m_lfit,h_300,w_200";

    /**
     * The list is raw and unchecked, so each element must be a DetailRecommendDO or the cast in
     * onBindViewHolder fails.
     */
    public MovieListAdapter(Context ctx, List programList) {
        mCtx = ctx;
        mProgramList = programList;
    }

    public void setAlbumInfo(String id, String name) {
        mAlbumId = id;
        mAlbumName = name;
    }

    public void setProgramList(List programList) {
        this.mProgramList = programList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mCtx).inflate(R.layout.movie_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DetailRecommendDO program = mProgramList.get(position);
        holder.mNameView.setText(program.showName);
        Glide.with(mCtx)
                .load(program.showVthumbUrl + RESIZE_PARAM)
                .centerCrop()
                .dontAnimate()
                .into(holder.mPicView);
        holder.itemView.setTag(program);
        // The listener is attached on every bind rather than once at creation. Either way every
        // row shares the same instance.
        holder.itemView.setOnClickListener(mClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setProgramList(null) clears the row.
        return mProgramList == null ? 0 : mProgramList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPicView;
        public TextView mNameView;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.program_item_name);
            mPicView = (ImageView) itemView.findViewById(R.id.program_item_pic);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DetailRecommendDO program = (DetailRecommendDO)v.getTag();
            // The detail page is opened with showId, which is also sent as content_id.
            MovieDetailActivity.open(mCtx, program.showId, null);
            Properties prop = new Properties();
            prop.setProperty("content_id", program.showId);
            prop.setProperty("content_name", program.showName);
            // Album id and name are checked separately, so a report may carry one without the
            // other.
            if (StrUtil.isValidStr(mAlbumId)) {
                prop.setProperty("album_id", mAlbumId);
            }
            if (StrUtil.isValidStr(mAlbumName)) {
                prop.setProperty("album_name", mAlbumName);
            }

            SupportApiBu.api().ut().ctrlClicked("guess_like", prop);
        }
    };
}
