/*
 * A list adapter where each row is one sub-node of an overview response: a title, a nested grid of
 * that node's programs, and a "more" view that opens the full list. setVideoOverViewInfo must be
 * called before the list shows, since getCount and getView read mResp; it also takes the
 * response's node name as the tab label for events. subNodeList and subNodeProgramList are read at
 * the same position, so they are expected to line up entry by entry.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieAllActivity;
import com.yunos.tvhelper.ui.hotmovie.data.SubNodeDO;
import com.yunos.tvhelper.ui.hotmovie.data.SubNodeProgramDo;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetVideoOverviewResp;

import java.util.Properties;

public class VideoOverViewAdapter extends BaseAdapter {
    private Context mCtx;
    private LayoutInflater mInflater;
    private MtopTaGetVideoOverviewResp mResp;
    private String mUTTab;

    public void setVideoOverViewInfo(MtopTaGetVideoOverviewResp resp) {
        mResp = resp;
        mUTTab = resp.nodeName;
    }

    public VideoOverViewAdapter(Context context) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from subNodeList alone; subNodeProgramList needs at least as many
        // entries for getView to succeed.
        return mResp.subNodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView mName;
        public GridView mGridView;
        public View mMoreView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hm_list_item, parent, false);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.movie_list_item_name);
            viewHolder.mGridView = (GridView) convertView.findViewById(R.id.movie_list_item_gridview);
            viewHolder.mMoreView = convertView.findViewById(R.id.movie_list_item_more);
            // The "more" listener is attached once per created row; the sub-node it opens comes
            // from the tag set on each bind.
            viewHolder.mMoreView.setOnClickListener(mOnClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SubNodeDO subNode = mResp.subNodeList.get(position);
        SubNodeProgramDo subProgramDo = mResp.subNodeProgramList.get(position);

        viewHolder.mName.setText(subNode.name);
        // The tag is updated on every bind, so a recycled row opens its current node, not the one
        // it was first built for.
        viewHolder.mMoreView.setTag(subNode);
        // A new MovieGridAdapter is built on every bind, with the tab label and this sub-node's
        // name as the block label for its click events.
        MovieGridAdapter adapter = new MovieGridAdapter(mCtx, subProgramDo.programList);
        adapter.setUtInfo(mUTTab, subNode.name);
        viewHolder.mGridView.setAdapter(adapter);
        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubNodeDO subNodeDo = (SubNodeDO)v.getTag();
            MovieAllActivity.open(mCtx, subNodeDo.id, subNodeDo.name);

            Properties prop = new Properties();
            prop.setProperty("class", "movie");
            prop.setProperty("tab", mUTTab);
            prop.setProperty("block", subNodeDo.name);
            // "all" marks a tap on the "more" view, while grid cells report 1-based numbers under
            // the same event name.
            prop.setProperty("position", "all");

            SupportApiBu.api().ut().ctrlClicked("MOVIE_CLICK", prop);
    	}
    };
}
