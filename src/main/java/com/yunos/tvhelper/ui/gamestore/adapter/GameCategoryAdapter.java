/*
 * An adapter for the game list of a category detail page. Each row shows a game's icon, name and
 * download count, and holds its GameInfo as the row view's tag. One click listener shared by all
 * rows reads that tag back, opens the detail screen for the game, and reports a GAME_CLICK event
 * through the support API's ut tracker. The report carries the package, the name and the two
 * category strings given to the constructor.
 */
package com.yunos.tvhelper.ui.gamestore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;

import java.util.List;
import java.util.Properties;

/**
 * 游戏分类详情页面的适配器
 */

public class GameCategoryAdapter extends RecyclerView.Adapter<GameCategoryAdapter.GameCategoryViewHolder> {

    private String mCatType;
    private String mCatName;
    private Context mCtx;
    private List<GameInfo> mGameList;


    public class GameCategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView mGamePic;
        public TextView mGameName;
        public TextView mDownLoadCount;

        public GameCategoryViewHolder(View itemView) {
            super(itemView);

            mGamePic = (ImageView)itemView.findViewById(R.id.game_store_game_detail_item_image);
            mGameName = (TextView) itemView.findViewById(R.id.game_store_game_detail_item_name);
            mDownLoadCount = (TextView) itemView.findViewById(R.id.game_store_game_detail_item_download_count);
            // mOnclickListener is a field set when the adapter is constructed, so it exists by the
            // time any holder is created.
            itemView.setOnClickListener(mOnclickListener);
        }
    }

    public GameCategoryAdapter(Context ctx, String catName, String catType, List<GameInfo> gameList) {
        mCtx = ctx;
        mCatType = catType;
        mCatName = catName;

        mGameList = gameList;
    }

    @Override
    public GameCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.game_store_fragment_category_detail_item_view, parent, false);

        return new GameCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GameCategoryViewHolder holder, int position) {
        final GameInfo info = mGameList.get(position);

        // The placeholder icon shows while the icon URL loads, and dontAnimate skips the fade-in
        // on recycled rows.
        Glide.with(mCtx).load(info.mIcon).dontAnimate().placeholder(R.mipmap.ic_default_game).
                centerCrop().
                into(holder.mGamePic);
        holder.mGameName.setText(info.mName);
        holder.mDownLoadCount.setText(info.mDownloadCount);
        // The tag is what onClick reads back, so each bind must replace it, or a recycled row
        // would open the game it showed before.
        holder.itemView.setTag(info);
    }

    @Override
    public int getItemCount() {

        return mGameList != null ? mGameList.size() : 0;
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GameInfo info = (GameInfo) v.getTag();
            // GameStoreGameDetailActivity.open returns without action on a null context or game
            // info.
            GameStoreGameDetailActivity.open(mCtx, info);

            //上报数据
            uploadUt(info);
        }
    };


    /**
     * 游戏中心分类数据数据
     */
    private void uploadUt(GameInfo gameInfo) {
        // The report carries the fixed class game, the game's package and name, and the two
        // category strings held since construction.
        Properties properties = new Properties();
        properties.setProperty("class", "game");
        properties.setProperty("apk_name", gameInfo.mPackageName);
        properties.setProperty("app_name", gameInfo.mName);
        properties.setProperty("category_type", mCatName);
        properties.setProperty("category_name", mCatType);
        // The event goes out under the name GAME_CLICK as a control click through the support API.
        SupportApiBu.api().ut().ctrlClicked("GAME_CLICK", properties);
    }
}
