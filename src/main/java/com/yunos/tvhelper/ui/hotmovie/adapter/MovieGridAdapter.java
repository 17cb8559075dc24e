/*
 * A grid adapter for ProgramDO entries where each cell shows a picture, an optional mark and a
 * name. A tap opens the movie detail screen and reports a MOVIE_CLICK event. The event carries the
 * tab and block labels supplied through setUtInfo and the cell's 1-based position. The ViewHolder
 * doubles as the cell's tag and is refreshed with the program id and position on every bind, so
 * the click listener reads the current item from the holder, not from the list.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.view.OpMarkView;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;

import java.util.List;
import java.util.Properties;

public class MovieGridAdapter extends BaseAdapter {
    private Context mCtx;
    private LayoutInflater mInflater;
    private List<ProgramDO> mProgramList;
    private String mTab;
    private String mBlock;

    public MovieGridAdapter(Context context, List<ProgramDO> programList) {
        mCtx = context;
        mProgramList = programList;
        mInflater = LayoutInflater.from(mCtx);
    }

    public void setUtInfo(String tabInfo, String blockInfo) {
        mBlock = blockInfo;
        mTab = tabInfo;
    }

    @Override
    public int getCount() {
        return mProgramList.size();
    }

    /**
     * Returns the position itself rather than the ProgramDO; no caller here relies on getItem.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * programId and position are rewritten on each bind because recycled cells move to other
     * positions.
     */
    public class ViewHolder {
        public String programId;
        public TextView mNameView;
        public ImageView mPicView;
        public OpMarkView mMarkView;
        public int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Views are inflated and looked up only when no recycled view is passed in; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.movie_grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mNameView = (TextView) convertView.findViewById(R.id.movie_item_name);
            viewHolder.mPicView = (ImageView) convertView.findViewById(R.id.movie_item_pic);
            viewHolder.mMarkView = (OpMarkView) convertView.findViewById(R.id.opcell_mark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProgramDO program = mProgramList.get(position);

        // The same fixed suffix as the other program adapters is appended to picUrl.
        Glide.with(mCtx).load(program.picUrl + "@200h_150w_2e")
                .placeholder(R.drawable.movie_default)
                .centerCrop()
                .dontAnimate()
                .into(viewHolder.mPicView);

        // The mark is set only when StrUtil.isValidStr accepts program.mark; otherwise the mark
        // view is hidden.
        if (StrUtil.isValidStr(program.mark)) {
            viewHolder.mMarkView.setMark(program.mark);
        } else {
            viewHolder.mMarkView.setVisibility(View.GONE);
        }

        viewHolder.mNameView.setText(program.name);
        viewHolder.programId = program.id;
        viewHolder.position = position;

        // The same listener instance is set on every bind; it tells cells apart only through the
        // holder tag.
        convertView.setOnClickListener(mOnClickListener);
        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder viewHolder = (ViewHolder)v.getTag();
            MovieDetailActivity.openSelf(mCtx, viewHolder.programId);

            Properties prop = new Properties();
            prop.setProperty("class", "movie");
            prop.setProperty("tab", mTab);
            prop.setProperty("block", mBlock);
            // The position is sent 1-based as a string, so the cell at position 2 is reported as
            // "3".
            prop.setProperty("position", "" + (viewHolder.position + 1));
            SupportApiBu.api().ut().ctrlClicked("MOVIE_CLICK", prop);
    	}
    };
}
