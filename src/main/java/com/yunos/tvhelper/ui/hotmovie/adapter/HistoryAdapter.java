/*
 * Binds a list of watched programs to grid cells that show each program's name and picture, and
 * opens the detail screen when a cell is clicked. One shared click listener is attached to every
 * holder when the holder is created. onBindViewHolder stores the current HistoryProgramDO as the
 * cell's tag, so the listener always acts on the item now shown, even after the view is recycled.
 * Each click also reports a UT event whose kind depends on the utType passed to the constructor.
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
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.HistoryProgramDO;

import java.util.List;
import java.util.Properties;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    private Context mCtx;

    private List<HistoryProgramDO> mProgramList;

    /**
     * A value of 0 reports clicks as HISTORY_CLICK; any other value reports FAVORITE_CLICK.
     */
    private int mUTType = 0;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HistoryProgramDO historyProgramDO = (HistoryProgramDO) v.getTag();
            MovieDetailActivity.openSelf(mCtx, historyProgramDO.programId);
            Properties prop = new Properties();
            prop.setProperty("video_id", historyProgramDO.programId);
            prop.setProperty("video_name", historyProgramDO.programName);
            // amount is the size of the whole list at click time, not the clicked position.
            prop.setProperty("amount", mProgramList.size() + "");
            if (mUTType == 0) {
                SupportApiBu.api().ut().ctrlClicked(UtPublic.UtCtrl.HISTORY_CLICK.name(), prop);
            } else {
                SupportApiBu.api().ut().ctrlClicked(UtPublic.UtCtrl.FAVORITE_CLICK.name(), prop);
            }
        }
    };

    public HistoryAdapter(int utType, Context context, List<HistoryProgramDO> programList) {
        mCtx = context;
        // The list is stored by reference, so clear() empties the caller's list as well.
        mProgramList = programList;
        mUTType = utType;
        mInflater = LayoutInflater.from(mCtx);
    }

    public void clear() {
        mProgramList.clear();
    }

    @Override
    public int getItemCount() {
        return mProgramList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HistoryProgramDO program = mProgramList.get(position);
        ((MovieAllHolder) viewHolder).mNameView.setText(program.programName);
        viewHolder.itemView.setTag(program);
        Glide.with(mCtx)
                .load(program.programPicUrl + "@200h_150w_2e")
                .placeholder(R.drawable.movie_default)
                .centerCrop()
                .dontAnimate()
                .into(((MovieAllHolder) viewHolder).mPicView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.movie_item, parent, false);
        return new MovieAllHolder(view);
    }

    /**
     * The holder is not static, so it can reach the adapter's shared mOnClickListener.
     */
    public class MovieAllHolder extends RecyclerView.ViewHolder {

        public MovieAllHolder(View itemView) {
            super(itemView);

            mNameView = (TextView) itemView.findViewById(R.id.movie_item_name);
            mPicView = (ImageView) itemView.findViewById(R.id.movie_item_pic);

            itemView.setOnClickListener(mOnClickListener);
        }

        public TextView mNameView;

        public ImageView mPicView;
    }
}
