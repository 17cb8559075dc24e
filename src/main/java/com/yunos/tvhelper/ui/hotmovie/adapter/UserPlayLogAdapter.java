/*
 * Binds the user's play-log programs to poster tiles that open the program's detail screen when
 * tapped. Each bound tile shows the name, loads the program picture with a resize query appended,
 * and carries its UserProgramDO as a tag on both the row and its container. A container click
 * opens MovieDetailActivity for that show and, if name and id are both non-empty, reports a click
 * event named after the item's one-based place in the list. The list can be given at construction
 * or later through setUserProgramList, which redraws.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.view.MovieItemPicView;

import java.util.List;
import java.util.Properties;

public class UserPlayLogAdapter extends RecyclerView.Adapter<UserPlayLogAdapter
        .UserPlayLogHolder> {

    public static class UserPlayLogHolder extends RecyclerView.ViewHolder{
        public View mContainerView;
        public TextView mNameView;
        public MovieItemPicView mPicView;

        public UserPlayLogHolder(View itemView) {
            super(itemView);
            mContainerView = itemView.findViewById(R.id.program_item_container);
            mNameView = (TextView) itemView.findViewById(R.id.movie_item_name);
            mPicView = (MovieItemPicView) itemView.findViewById(R.id.movie_item_view);
        }

    }

    private Context mCtx;

    private List<UserProgramDO> mUserProgramList;
    /**
     * Appended to each program's picUrl so the picture is requested resized.
     */
    private String RESIZE_PARAM = "?x-oss-process=image/resize,m_lfit,h_300,w_200";

    /**
     * Leaves the list null; getItemCount then returns 0 until setUserProgramList supplies one.
     */
    public UserPlayLogAdapter(Context ctx) {
        mCtx = ctx;
    }

    public UserPlayLogAdapter(Context ctx, List<UserProgramDO> programList) {
        mCtx = ctx;
        mUserProgramList = programList;
    }

    public void setUserProgramList (List<UserProgramDO> programList) {
        mUserProgramList = programList;
        notifyDataSetChanged();
    }

    @Override
    public UserPlayLogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.movie_item, parent, false);
        return new UserPlayLogHolder(view);
    }

    @Override
    public void onBindViewHolder(UserPlayLogHolder holder, int position) {
        UserProgramDO userProgramDO = mUserProgramList.get(position);
        holder.mNameView.setText(userProgramDO.name);
        holder.itemView.setTag(userProgramDO);
        // Entries without a program get no picture set and are ignored by the click handler.
        if (userProgramDO.program != null) {
            holder.mPicView.setPostOpMark(userProgramDO.program.picUrl + RESIZE_PARAM, null);
        }

        holder.mContainerView.setOnClickListener(mClickListener);
        // The click handler reads this tag to find which program was tapped.
        holder.mContainerView.setTag(userProgramDO);
    }

    private void uploadUT(UserProgramDO data) {

        Properties prop = new Properties();
        prop.setProperty("video_name", data.name);
        prop.setProperty("video_id", data.showId);
        prop.setProperty("amount", String.valueOf(mUserProgramList.size()));
        // Names the event by one-based position: the third entry gives "P3"; indexOf finds the
        // first equal entry.
        String ctrlName = "P" + (mUserProgramList.indexOf(data) + 1);
        SupportApiBu.api().ut().ctrlClicked(ctrlName, prop);
    }

    @Override
    public int getItemCount() {
        if (mUserProgramList == null) {
            return 0;
        }

        return mUserProgramList.size();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserProgramDO data = (UserProgramDO)v.getTag();
            // Entries with no program neither open the detail screen nor report a click.
            if (data == null || data.program == null) {
                return;
            }

            MovieDetailActivity.open(mCtx, data.showId, null);
            // Statistics need both a name and an id
            if (!TextUtils.isEmpty(data.name) && !TextUtils.isEmpty(data.showId)) {
                uploadUT(data);
            }
        }
    };
}
