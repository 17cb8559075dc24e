/*
 * A two-slot row of recommended games on a game detail screen. onFinishInflate looks up each
 * slot's image, name and download-count views. It also attaches click handlers that open the
 * detail screen for the game held in that slot and then finish the hosting activity. setGameInfo
 * fills both slots, and the second slot is blanked and disabled when its game has no icon. The
 * handlers read mGameInfo1 and mGameInfo2 when the click happens, so setGameInfo must run after
 * inflation and before the user taps.
 */
package com.yunos.tvhelper.gamestore.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;

public class GameStoreGameDetailRecommendItemView extends LinearLayout {

    public GameStoreGameDetailRecommendItemView(Context context) {
        super(context);
    }

    public GameStoreGameDetailRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mItem1 = (LinearLayout) findViewById(R.id.game_store_game_detail_recommend_item1);
        mItem2 = (LinearLayout) findViewById(R.id.game_store_game_detail_recommend_item2);
        mItem1Image = (ImageView) findViewById(R.id.game_store_game_detail_recommend_item1_image);
        mItem2Image = (ImageView) findViewById(R.id.game_store_game_detail_recommend_item2_image);

        mItem1Name = (TextView) findViewById(R.id.game_store_game_detail_recommend_item1_name);
        mItem2Name = (TextView) findViewById(R.id.game_store_game_detail_recommend_item2_name);
        mItem1DownloadCount = (TextView) findViewById(
                R.id.game_store_game_detail_recommend_item1_download_count);
        mItem2DownloadCount = (TextView) findViewById(
                R.id.game_store_game_detail_recommend_item2_download_count);

        mItem1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens whatever mGameInfo1 holds at click time, then finishes the current screen,
                // so the old detail page does not stay on the back stack beneath the new one.
                GameStoreGameDetailActivity.open(getContext(), mGameInfo1);
                finishActivity();
            }
        });

        mItem2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GameStoreGameDetailActivity.open(getContext(), mGameInfo2);
                finishActivity();
            }
        });
    }

    /**
     * Finishes only when the view's context is an Activity itself; for any other context the click
     * just opens the new screen and leaves the current one in place.
     */
    private void finishActivity() {
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    /**
     * Both arguments are dereferenced (the log reads item2.mPackageName before the icon check), so
     * an empty second slot must be passed as a GameInfo with an empty icon, not as null.
     */
    public void setGameInfo(GameInfo item1, GameInfo item2) {
        mGameInfo1 = item1;
        mGameInfo2 = item2;

        LogEx.v(tag(), String.format("add item %s and %s", item1.mPackageName, item2.mPackageName));
        mItem1Name.setText(mGameInfo1.mName);
        // The download count is formatted into the shared "already downloaded" string resource,
        // the same one used for slot 2 below.
        mItem1DownloadCount.setText(getResources().getString(
                R.string.game_store_category_detail_already_downloaded, mGameInfo1.mDownloadCount));
        // The icon loads asynchronously through the universal image loader with option set 2, so
        // the image may appear after the text.
        UilMgr.getUil().displayImage(mGameInfo1.mIcon, mItem1Image, UilOpt.gameStoreOpt2());

        // A second game with a null or empty icon marks the slot as empty. The slot is blanked,
        // made unclickable and mGameInfo2 is cleared, so it opens nothing until a later call
        // fills it again.
        if (mGameInfo2.mIcon != null && mGameInfo2.mIcon.length() > 0) {
            UilMgr.getUil().displayImage(mGameInfo2.mIcon, mItem2Image, UilOpt.gameStoreOpt2());
            // Clickability is restored explicitly because an earlier call with an empty second
            // game may have turned it off on this same view.
            mItem2.setClickable(true);
            mItem2Name.setText(mGameInfo2.mName);
            mItem2DownloadCount.setText(getResources().getString(
                            R.string.game_store_category_detail_already_downloaded, mGameInfo2.mDownloadCount));
        } else {
            mItem2Image.setImageBitmap(null);
            mItem2Name.setText("");
            mItem2DownloadCount.setText("");
            mItem2.setClickable(false);
            mGameInfo2 = null;
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private LinearLayout mItem1;
    private LinearLayout mItem2;

    private ImageView mItem1Image;
    private ImageView mItem2Image;

    private TextView mItem1Name;
    private TextView mItem2Name;
    private TextView mItem1DownloadCount;
    private TextView mItem2DownloadCount;

    /**
     * Read by the slot click listeners; mGameInfo2 is null after an empty-slot call.
     */
    private GameInfo mGameInfo1;
    private GameInfo mGameInfo2;

}
