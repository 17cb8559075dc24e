/*
 * Shows the detail section for one game: peripheral icons, size, version, update time, developer,
 * and a description that can be collapsed or expanded. Both onFinishInflate and setGameInfo call
 * updateView, which fills the views only once the child views are found and a GameInfo is set, so
 * those two calls may happen in either order. updateIntroView decides whether to show the expand
 * arrow by comparing the laid-out line count with the max lines, reposting itself until layout has
 * produced lines. The arrow and the description text share one click listener, which toggles the
 * description between a two-line limit and no limit.
 */
package com.yunos.tvhelper.ui.gamestore.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;

public class GameStoreGameDetailIntroView extends LinearLayout {
    private enum TextState {
        SHRINK, EXPEND
    }

    private LinearLayout mPeripheralContainer;

    private TextView mSizeTextView;
    private TextView mVersionTextView;
    private TextView mUpdatedAtTextView;
    private TextView mDeveloperTextView;
    private TextView mIntroTextView;

    private ImageView mIntroArrawBtn;
    /**
     * Starts collapsed; only the click listener changes this state.
     */
    private TextState mState = TextState.SHRINK;

    private GameInfo mGameInfo;

    private View.OnClickListener mIntroArrawBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mState == TextState.SHRINK) {
                // Below API 16, only the arrow image and the state change; the line limit is left
                // as it is.
                if (Build.VERSION.SDK_INT >= 16)
                    mIntroTextView.setMaxLines(Integer.MAX_VALUE);
                mIntroArrawBtn.setImageResource(R.drawable.arrow_up);
                mState = TextState.EXPEND;
            } else {
                if (Build.VERSION.SDK_INT >= 16)
                    mIntroTextView.setMaxLines(2);
                mIntroArrawBtn.setImageResource(R.drawable.arrow_down);
                mState = TextState.SHRINK;
            }
            // Makes the text view re-measure for its new line limit.
            mIntroTextView.requestLayout();
        }
    };

    public GameStoreGameDetailIntroView(Context context) {
        super(context);
    }

    public GameStoreGameDetailIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameStoreGameDetailIntroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPeripheralContainer = (LinearLayout)findViewById(R.id.game_store_game_detail_peripheral_container);

        mSizeTextView = (TextView)findViewById(R.id.game_store_game_detail_size_textview);
        mVersionTextView = (TextView)findViewById(R.id.game_store_game_detail_version_textview);
        mUpdatedAtTextView = (TextView)findViewById(R.id.game_store_game_detail_udpated_at_textview);
        mDeveloperTextView = (TextView)findViewById(R.id.game_store_game_detail_developer_textview);
        mIntroTextView = (TextView)findViewById(R.id.game_store_game_detail_intro_textview);

        mIntroArrawBtn = (ImageView)findViewById(R.id.game_store_game_detail_intro_arrow_btn);
        // Tapping either the arrow or the description text toggles the same state.
        mIntroArrawBtn.setOnClickListener(mIntroArrawBtnListener);
        mIntroTextView.setOnClickListener(mIntroArrawBtnListener);

        // Fills the views now, in case setGameInfo was called before inflation finished.
        updateView();
    }

    public void setGameInfo(GameInfo info) {
        mGameInfo = info;
        updateView();
    }

    private void updateView() {
        if (mGameInfo == null || mSizeTextView == null)
            return; // no data yet, or views not inflated yet

        updatePeripheralContainer();
        try {
            // mSize is parsed as a number, divided by 1024 and shown with two decimals; for
            // example, "20480" shows as 20.00M.
            mSizeTextView.setText(String.format("%2.2fM", Float.valueOf(mGameInfo.mSize) / 1024));
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails, the raw mSize string is shown as is.
            mSizeTextView.setText(mGameInfo.mSize);
        }
        mVersionTextView.setText(mGameInfo.mVersion);
        mUpdatedAtTextView.setText(mGameInfo.mOnlineTime);
        mDeveloperTextView.setText(mGameInfo.mDeveloper);
        mIntroTextView.setText(mGameInfo.mDesc);
        updateIntroView();
    }

    private void updateIntroView() {
        // Below API 16, the arrow is shown without checking line counts.
        if (Build.VERSION.SDK_INT < 16) {
            mIntroArrawBtn.setVisibility(View.VISIBLE);
            return;
        }

        LogEx.d(tag(), String.format("Intro View line count: %d.", mIntroTextView.getLineCount()));
        // Non-empty text that has no lines yet has not been laid out, so the check is posted to
        // the view's message queue and runs again later.
        if (mIntroTextView.getText().length() > 0 && mIntroTextView.getLineCount() <= 0) {
            mIntroTextView.post(new Runnable() {
                public void run () {
                    updateIntroView();
                }
            });
            return;
        }

        if (Build.VERSION.SDK_INT >= 16) {
            // The arrow appears only when the text has more lines than the current limit; for
            // example, 5 lines under a limit of 2 shows it.
            if (mIntroTextView.getLineCount() > mIntroTextView.getMaxLines()) {
                mIntroArrawBtn.setVisibility(View.VISIBLE);
                mIntroArrawBtn.setOnClickListener(mIntroArrawBtnListener);
            } else {
                mIntroArrawBtn.setVisibility(View.GONE);
            }
        }
    }

    private void updatePeripheralContainer() {
        if (mGameInfo == null || mPeripheralContainer == null)
            return;

        // remove all
        mPeripheralContainer.removeAllViews();

        // create and add view
        for (GameInfo.Peripheral peripheral : mGameInfo.mPeripherals) {
            createAndAddPeripheral(peripheral);
        }
    }

    private void createAndAddPeripheral(GameInfo.Peripheral p) {
        // game_store_size_44 sets both sides of each icon and game_store_size_24 sets the gap to
        // its right; getDimensionPixelSize rounds, while getDimensionPixelOffset truncates.
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.game_store_size_44);
        final int rightMargin = getResources().getDimensionPixelOffset(R.dimen.game_store_size_24);

        ImageView iconView = new ImageView(this.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.rightMargin = rightMargin;
        mPeripheralContainer.addView(iconView, layoutParams);

        // set icon
        LogEx.d(tag(), String.format("add peripheral %s", p.mIconUrl));
        // Glide loads the URL asynchronously, center-cropped to the icon size and with no fade-in.
        Glide.with(this.getContext()).load(p.mIconUrl).centerCrop().dontAnimate().into(iconView);
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
