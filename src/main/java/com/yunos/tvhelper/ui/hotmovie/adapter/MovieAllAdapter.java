/*
 * Binds a list of ProgramDO items to movie cells that show a name, a picture and an optional mark.
 * Tapping a cell opens the detail screen for that program. The two-argument constructor takes a
 * plain list. The three-argument one shows the recommend list of a program-info response, and when
 * flagged as belonging to a detail page it also sends a click event about the current program and
 * the tapped item. setProgramList swaps the list and redraws every row.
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
import com.yunos.tvhelper.ui.app.view.OpMarkView;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetProgramInfoResp;
import com.yunos.tvhelper.ui.hotmovie.util.ResolutionManager;

import java.util.List;
import java.util.Properties;

public class MovieAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mCtx;
    private LayoutInflater mInflater;
    private List<ProgramDO> mProgramList;

    /**
     * Set only by the three-argument constructor; the default false makes checkSendUt do nothing.
     */
    private boolean mIsBelongDetail; // 是否属于详情页面
    private MtopTaGetProgramInfoResp mProgramInfo;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The program comes from the tag set in onBindViewHolder, so it is always the item
            // last bound to this cell.
            ProgramDO program = (ProgramDO) view.getTag();
            MovieDetailActivity.openSelf(mCtx, program.id);
            checkSendUt(program);
        }
    };

    public MovieAllAdapter(Context ctx, List<ProgramDO> data) {
        mCtx = ctx;
        mProgramList = data;
        mInflater = LayoutInflater.from(mCtx);
    }

    public MovieAllAdapter(Context ctx, MtopTaGetProgramInfoResp data, boolean isBelongDetail) {
        mCtx = ctx;
        mProgramInfo = data;
        // The adapter keeps a reference to the response's list rather than a copy.
        mProgramList = data.recommend;
        mInflater = LayoutInflater.from(mCtx);
        mIsBelongDetail = isBelongDetail;
    }

    public void setProgramList(List<ProgramDO> programList) {
        mProgramList = programList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // mProgramList must be non-null here, since its size is read directly.
        return mProgramList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgramDO program = mProgramList.get(position);
        ((MovieAllHolder) holder).mNameView.setText(program.name);
        holder.itemView.setTag(program);
        // While the image loads, the placeholder drawable is shown; the same size suffix is
        // appended to every picture URL.
        Glide.with(mCtx).load(program.picUrl + "@200h_150w_2e").centerCrop().placeholder(R.drawable.movie_default).dontAnimate().into(((MovieAllHolder) holder).mPicView);
        // A program without a valid mark string hides the mark view.
        if (StrUtil.isValidStr(program.mark)) {
            ((MovieAllHolder) holder).mMarkView.setMark(program.mark);
        } else {
            ((MovieAllHolder) holder).mMarkView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.movie_item, parent, false);
        return new MovieAllHolder(view);
    }

    public class MovieAllHolder extends RecyclerView.ViewHolder {
        public TextView mNameView;
        public ImageView mPicView;
        public OpMarkView mMarkView;

        public MovieAllHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.movie_item_name);
            mPicView = (ImageView) itemView.findViewById(R.id.movie_item_pic);
            mMarkView = (OpMarkView) itemView.findViewById(R.id.opcell_mark);
            itemView.setOnClickListener(mOnClickListener);
        }

    }

    private void checkSendUt(ProgramDO data) {
        /* UT 埋点 */
        if (mIsBelongDetail) {
            // Events are sent only for an adapter built with the detail flag and a non-null
            // response.
            if (null != mProgramInfo) {
                Properties properties = new Properties();
                properties.setProperty("video_name", mProgramInfo.program.name);
                properties.setProperty("video_id", mProgramInfo.program.id);
                // The resolution is the one stored for this program. If none is stored, it is the
                // tag of the first source of the first sequence. If that lookup throws (an empty
                // list or a null part), the localized default string is used.
                String resolution = ResolutionManager.getInst().getResolution(mProgramInfo.program.id);
                if (!StrUtil.isValidStr(resolution)) {
                    try {
                        resolution = mProgramInfo.sequence.get(0).source.get(0).tag;
                    } catch (Exception e) {
                        resolution = mCtx.getString(R.string.resolution_liuchang);
                    }
                }
                properties.setProperty("Definition", resolution);
                properties.setProperty("item_id", data.id);
                properties.setProperty("item_name", data.name);
                // The position is one-based: tapping the third item gives "R_3". An item not found
                // in the list gives indexOf -1 and so "R_0". With duplicates, the first match
                // counts.
                int index = mProgramList.indexOf(data) + 1;
                String actName = "R_" + index;
                SupportApiBu.api().ut().ctrlClicked(actName, properties);
            }
        }
    }

}
