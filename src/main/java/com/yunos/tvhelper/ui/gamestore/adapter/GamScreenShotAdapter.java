/*
 * A RecyclerView adapter that shows game screenshots. Each item inflates
 * game_store_screen_shot_item, and Glide loads the screenshot's mOriginUrl into its image view,
 * center-cropped, with the default game icon as placeholder. setScreenShotList only swaps the list
 * reference, so the caller has to notify the adapter for the view to refresh.
 */
package com.yunos.tvhelper.ui.gamestore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;

import java.util.List;

/**
 * 游戏截图的适配器
 */

public class GamScreenShotAdapter extends RecyclerView.Adapter<GamScreenShotAdapter.ShotViewHolder> {

    private List<GameInfo.ScreenShot> mScreenShotList;
    private Context mCtx ;

    /**
     * The context is kept to inflate items and to scope Glide requests; the list may be null.
     */
    public GamScreenShotAdapter(Context mCtx, List<GameInfo.ScreenShot> screenShotList) {
        this.mCtx = mCtx;
        mScreenShotList = screenShotList;
    }

    /**
     * No change notification is sent here, so the RecyclerView keeps its old item count until the
     * caller notifies it.
     */
    public void setScreenShotList(List<GameInfo.ScreenShot> list){
        mScreenShotList = list;
    }

    public class ShotViewHolder extends RecyclerView.ViewHolder {
        public ImageView mShotPicView;

        public ShotViewHolder(View itemView) {
            super(itemView);
            mShotPicView = (ImageView)itemView.findViewById(R.id.game_screenshot_pic);
        }
    }

    @Override
    public ShotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mCtx).inflate(
                R.layout.game_store_screen_shot_item, parent, false);

        return new ShotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShotViewHolder holder, int position) {
        // position is always below getItemCount, so the list is non-null whenever this runs.
        GameInfo.ScreenShot shot = mScreenShotList.get(position);

        // dontAnimate skips Glide's fade-in, and the placeholder fills the view while the image
        // loads.
        Glide.with(mCtx).load(shot.mOriginUrl).
                centerCrop().placeholder(R.mipmap.ic_default_game).dontAnimate().into(holder.mShotPicView);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so binding is never asked for a position.
        return mScreenShotList == null ? 0 : mScreenShotList.size();
    }
}
