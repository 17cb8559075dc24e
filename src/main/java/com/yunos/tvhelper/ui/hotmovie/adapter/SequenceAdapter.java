/*
 * Lays out a program's episode sequences as tappable tiles and keeps one position marked as
 * selected. Tile width is fixed when each holder is created, from the parent's inner width
 * measured in onCreateViewHolder and the first episode's data, so every tile shares one size.
 * Binding writes the episode name, shows a watch-point title only when present, paints the
 * selected or normal background, and tags the tile with its position. A click makes that position
 * current, redraws, tells the listener and reports an "episode" click event with episode and album
 * details.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;

import java.util.List;
import java.util.Properties;

public class SequenceAdapter extends RecyclerView.Adapter<SequenceAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;
        public TextView mItemWatchPointView;
        public TextView mItemNameView;

        public ViewHolder(View vw) {
            super(vw);
            mItemView = vw.findViewById(R.id.sequence_container);
            mItemWatchPointView = (TextView) vw.findViewById(R.id.sequence_watch_point);
            mItemNameView = (TextView) vw.findViewById(R.id.sequence_item_name);

            ViewGroup.LayoutParams layoutParams = mItemView.getLayoutParams();
            // Only the first episode decides the layout, so all tiles get the same width whatever
            // the other episodes hold.
            DetailVideoSeqDO detailVideoSeqDO = mSequenceList.get(0);
            // Short names with no title give six columns: with mParentWidth 1000 and mSpace 10,
            // width is (1000 - 50) / 6 = 158; untitled longer names give (1000 - 20) / 3 = 326;
            // titled ones give (1000 - 10) / 2 = 495.
            if (detailVideoSeqDO.sequence.length() < 8 && !StrUtil.isValidStr(detailVideoSeqDO.title)) {
                /**
                 * mSpace * 5 is space between sequence item.
                 */
                layoutParams.width = (mParentWidth - mSpace * 5) / 6;
                // Only the six-column case is square; the other cases keep the layout's own
                // height.
                layoutParams.height = layoutParams.width;
            } else if(!StrUtil.isValidStr(detailVideoSeqDO.title)) {
                /**
                 * Show 3 item.
                 */
                layoutParams.width = (mParentWidth - mSpace * 2) / 3;
            } else {
                /**
                 * Show 2 item.
                 */
                layoutParams.width = (mParentWidth - mSpace) / 2;
            }
            mItemView.setLayoutParams(layoutParams);
        }
    }

    private LayoutInflater mInflater;
    private List<DetailVideoSeqDO> mSequenceList;
    private MtopYoukuGetVideoDetailResp mProgram;
    /**
     * Starts at 0, so the first episode is shown selected until setCurrentSelect or a click
     * changes it.
     */
    private int mSelectPos = 0;

    /**
     * Written in onCreateViewHolder just before the ViewHolder constructor reads it.
     */
    private int mParentWidth;

    /**
     * The space over two item.
     */
    private int mSpace = 0;

    public SequenceAdapter(Context ctx, MtopYoukuGetVideoDetailResp program, int space) {
        mInflater = LayoutInflater.from(ctx);
        // The adapter uses the program's list directly; getItemCount has no null check, so
        // mSeqList must be non-null.
        mSequenceList = program.mSeqList;
        mProgram = program;
        mSpace = space;
    }

    public int getCurrentSelect() {
        return mSelectPos;
    }

    public void setCurrentSelect(int select) {
        mSelectPos = select;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mSequenceList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DetailVideoSeqDO detailVideoSeqDO = mSequenceList.get(position);
        holder.mItemNameView.setText(detailVideoSeqDO.sequence);
        if(null != detailVideoSeqDO.title && detailVideoSeqDO.title.length() > 0) {
            holder.mItemWatchPointView.setVisibility(View.VISIBLE);
            holder.mItemWatchPointView.setText(detailVideoSeqDO.title);
        } else {
            holder.mItemWatchPointView.setVisibility(View.GONE);
        }
        // The listener is reassigned on every bind; the position tag set below is what tells tiles
        // apart.
        holder.mItemView.setOnClickListener(mOnClickListener);

        if (position != mSelectPos) {
            holder.mItemView.setBackgroundResource(R.drawable.btn_rect_bg);
            holder.mItemNameView.setSelected(false);
            holder.mItemWatchPointView.setSelected(false);
        } else {
            holder.mItemView.setBackgroundResource(R.drawable.btn_rect_bg_p);
            holder.mItemNameView.setSelected(true);
            holder.mItemWatchPointView.setSelected(true);
        }

        // Read back as an Integer by the click handler to find the chosen episode.
        holder.mItemView.setTag(new Integer(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mInflater.inflate(R.layout.sequence_item, viewGroup, false);
        // Must run before new ViewHolder, whose constructor sizes the tile from this width minus
        // the padding on both sides.
        mParentWidth = viewGroup.getMeasuredWidth() - (viewGroup.getPaddingLeft() + viewGroup.getPaddingRight());
        return new ViewHolder(v);
    }

    /*
	 * OnClickListener
	 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer select = (Integer)v.getTag();
            // The Integer tag is unboxed for the compare; the tapped view gets the selected
            // background at once, before the full redraw.
            if (mSelectPos != select) {
                v.setBackgroundResource(R.drawable.btn_rect_bg_p);
            }
            mSelectPos = select;
            // A full redraw is needed so the previously selected tile goes back to the normal
            // background.
            notifyDataSetChanged();
            if (null != mSelectorListener) {
                mSelectorListener.onSelect(mSelectPos);
            }

            Properties utProp = new Properties();

            DetailVideoSeqDO detailVideoSeqDO = mSequenceList.get(mSelectPos);
            utProp.setProperty("episode_name", detailVideoSeqDO.sequence);
            if (StrUtil.isValidStr(detailVideoSeqDO.title)) {
                utProp.setProperty("episode_watch_point", detailVideoSeqDO.title);
            } else {
                // An empty value keeps the property present when the episode has no title.
                utProp.setProperty("episode_watch_point", "");
            }
            utProp.setProperty("album_id", mProgram.show.showId);
            utProp.setProperty("album_name", mProgram.show.showName);
            utProp.setProperty("pos", String.valueOf(mSelectPos));

            SupportApiBu.api().ut().ctrlClicked("episode", utProp);
        }
    };

    public interface SelectListener {
        public void onSelect(int num);
    }

    private SequenceAdapter.SelectListener mSelectorListener = null;

    public void setSelectListener(SequenceAdapter.SelectListener listener) {
        mSelectorListener = listener;
    }

}
