/*
 * Shows two recommended games side by side on a game detail screen. onFinishInflate finds the
 * child views and sets click handlers that open the detail page of the clicked game and report a
 * "RECOMMEND_GAME_CLICK" event naming both that game and the game it was recommended from.
 * setGameInfo fills the two slots, and blanks the second slot when its game has no icon. The
 * handlers read mGameInfo1, mGameInfo2 and mRecommendFrom only at click time, so setGameInfo and
 * setRecommendFrom are expected to run before the user can click.
 */
package com.yunos.tvhelper.ui.gamestore.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;

import java.util.Properties;

public class GameStoreGameDetailRecommendItemView extends LinearLayout {

    private LinearLayout mItem1;
    private ImageView mItem1Image;
    private TextView mItem1Name;
    private TextView mItem1DownloadCount;
    private LinearLayout mItem2;
    private ImageView mItem2Image;
    private TextView mItem2Name;
    private TextView mItem2DownloadCount;

    /**
     * The games now shown in each slot. Because the handlers read these at click time, a later
     * setGameInfo call retargets the clicks without registering new listeners.
     */
    private GameInfo mGameInfo1;
    private GameInfo mGameInfo2;

    /**
     * The game whose detail page holds this row. It is sent as r_app_name and r_apk_name with
     * every click event from either slot.
     */
    private GameInfo mRecommendFrom;

    public GameStoreGameDetailRecommendItemView(Context context) {
        super(context);
    }

    public GameStoreGameDetailRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children can only be found once inflation has finished, which is why the lookups and
        // listener setup happen here and not in the constructors.
        mItem1 = (LinearLayout) findViewById(R.id.game_store_game_detail_recommend_item1);
        mItem2 = (LinearLayout) findViewById(R.id.game_store_game_detail_recommend_item2);
        mItem1Image = (ImageView) findViewById(R.id.game_store_game_detail_recommend_item1_image);
        mItem2Image = (ImageView) findViewById(R.id.game_store_game_detail_recommend_item2_image);
        mItem1Name = (TextView) findViewById(R.id.game_store_game_detail_recommend_item1_name);
        mItem2Name = (TextView) findViewById(R.id.game_store_game_detail_recommend_item2_name);
        mItem1DownloadCount = (TextView) findViewById(R.id.game_store_game_detail_recommend_item1_download_count);
        mItem2DownloadCount = (TextView) findViewById(R.id.game_store_game_detail_recommend_item2_download_count);

        mItem1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStoreGameDetailActivity.open(getContext(), mGameInfo1);

                // Analytics properties: the clicked game's package and name, plus the package and
                // name of the game it was recommended from.
                Properties ut = new Properties();
                ut.setProperty("class", "game");
                ut.setProperty("apk_name", mGameInfo1.mPackageName);
                ut.setProperty("app_name", mGameInfo1.mName);
                ut.setProperty("r_app_name", mRecommendFrom.mName);
                ut.setProperty("r_apk_name", mRecommendFrom.mPackageName);
                SupportApiBu.api().ut().ctrlClicked("RECOMMEND_GAME_CLICK", ut);
            }
        });

        mItem2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStoreGameDetailActivity.open(getContext(), mGameInfo2);

                Properties ut = new Properties();
                ut.setProperty("class", "game");
                ut.setProperty("apk_name", mGameInfo2.mPackageName);
                ut.setProperty("app_name", mGameInfo2.mName);
                ut.setProperty("r_app_name", mRecommendFrom.mName);
                ut.setProperty("r_apk_name", mRecommendFrom.mPackageName);
                SupportApiBu.api().ut().ctrlClicked("RECOMMEND_GAME_CLICK", ut);
            }
        });
    }

    /**
     * Finishes the host screen only when the view's context is itself an Activity. With any other
     * context it does nothing.
     */
    private void finishActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Slot 1 is always filled. Slot 2 is filled only when gameInfo2 has a non-empty icon URL. Both
     * arguments are dereferenced by the log line, so neither may be null.
     */
    public void setGameInfo(final GameInfo gameInfo1, final GameInfo gameInfo2) {
        mGameInfo1 = gameInfo1;
        mGameInfo2 = gameInfo2;

        LogEx.v(tag(), String.format("add item %s and %s", gameInfo1.mPackageName, gameInfo2.mPackageName));

        mItem1Name.setText(mGameInfo1.mName);
        // Fills the download count into the localized string resource as a format argument.
        mItem1DownloadCount.setText(String.format(getResources().getString(
                R.string.game_store_category_detail_already_downloaded), mGameInfo1.mDownloadCount));
        // Glide loads the icon in the background and shows the default game picture until it
        // arrives. dontAnimate swaps the image in without a fade, and centerCrop fills the square.
        Glide.with(getContext())
                .load(mGameInfo1.mIcon)
                .placeholder(R.mipmap.ic_default_game)
                .centerCrop()
                .dontAnimate()
                .into(mItem1Image);

        // An icon that is null or "" is taken to mean there is no second game to show.
        if (mGameInfo2.mIcon != null && mGameInfo2.mIcon.length() > 0) {
            Glide.with(getContext())
                    .load(mGameInfo2.mIcon)
                    .placeholder(R.mipmap.ic_default_game)
                    .centerCrop()
                    .dontAnimate()
                    .into(mItem2Image);
            mItem2Name.setText(mGameInfo2.mName);
            mItem2DownloadCount.setText(String.format(getResources().getString(
                    R.string.game_store_category_detail_already_downloaded), mGameInfo2.mDownloadCount));
            // Makes the slot clickable again, since an earlier call with an empty second game may
            // have turned clicking off.
            mItem2.setClickable(true);
        } else {
            // Clears every field so no earlier game is left showing. It also makes the slot
            // unclickable and drops mGameInfo2, so the blank slot does nothing when clicked.
            mItem2Image.setImageBitmap(null);
            mItem2Name.setText("");
            mItem2DownloadCount.setText("");
            mItem2.setClickable(false);
            mGameInfo2 = null;
        }
    }

    public void setRecommendFrom(GameInfo gameInfo) {
        mRecommendFrom = gameInfo;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
