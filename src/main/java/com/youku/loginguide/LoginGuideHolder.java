/*
 * Renders one row of login icons into a horizontal LinearLayout and reports taps. Icon size,
 * margin and the first icon's extra left indent are static: the first holder loads them and every
 * holder shares them. updateColumnNum recomputes the indent when the column count changes.
 * bindData rebuilds the row on every bind and tags each ImageView with its LoginItem. The click
 * handler then sends an analytics click and passes the item's aType to the listener.
 */
package com.youku.loginguide;

import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youku.analytics.AnalyticsAgent;
import com.youku.arch.util.UIUtils;
import com.youku.usercenter.passport.intercept.R;

import java.util.HashMap;
import java.util.List;

/**
 * <p>登录引导ViewHolder</p>
 */
public class LoginGuideHolder extends RecyclerView.ViewHolder {

    /**
     * Shared pixel sizes; zero means not loaded yet, which the constructor checks.
     */
    private static int mIconWH = 0;
    private static int margin = 0;
    private static int marginLeft = 0;

    private LinearLayout mItemView;

    private LoginGuideWrapperBase.LoginGuideEventListener mLoginGuideEventListener;

    public void updateColumnNum(int columnNum) {
        int screenWidth = UIUtils.getScreenRealWidth(itemView.getContext());
        Log.d(TAG, "screenWidth = " + screenWidth);
        // Each icon takes its width plus a margin on each side, and half the leftover screen width
        // becomes the indent. For example, width 1080, icon 96, margin 27 and 5 columns gives
        // (1080 - 480 - 270) / 2 = 165.
        marginLeft = (screenWidth - mIconWH * columnNum - columnNum * margin * 2) / 2;
        Log.d(TAG, "marginLeft = " + marginLeft);
    }

    public LoginGuideHolder(View itemView, LoginGuideWrapperBase.LoginGuideEventListener eventListener) {
        super(itemView);
        // The cast requires a LinearLayout item view, which is what the adapter creates.
        mItemView = (LinearLayout) itemView;
        mLoginGuideEventListener = eventListener;

        if (mIconWH == 0) {
            mIconWH = itemView.getResources().getDimensionPixelOffset(R.dimen.resource_size_32);
        }

        if (margin == 0) {
            margin = itemView.getResources().getDimensionPixelOffset(R.dimen.resource_size_9);
        }

        if (marginLeft == 0) {
            marginLeft = (UIUtils.getScreenRealWidth(itemView.getContext()) - mIconWH * LoginGuideAdapter.MAX_COLUMNS - LoginGuideAdapter.MAX_COLUMNS * margin * 2 ) / 2;
        }

    }

    public void bindData(List<LoginItem> loginItems) {
        if (mItemView == null) {
            return;
        }

        // Clearing first stops a recycled row from keeping its earlier icons.
        if (mItemView.getChildCount() > 0) {
            mItemView.removeAllViews();
        }

        // One map serves every icon in the row and is cleared before each click is logged.
        final HashMap<String , String> args = new HashMap<>();
        for (int index = 0; index < loginItems.size(); index++) {
            LoginItem loginItem = loginItems.get(index);

            int leftMargin = margin;
            // Only the first icon gets the indent, which pushes the whole row right.
            if (index == 0) {
                leftMargin = marginLeft + margin;
            }
            ImageView imageView = createImageView(itemView, loginItem, loginItem.resid, mIconWH,mIconWH, leftMargin, margin);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null && v.getTag() != null && (v.getTag() instanceof LoginItem)) {
                        LoginItem item = (LoginItem) v.getTag();
                        args.clear();
                        args.put("spm", item.spm);
                        AnalyticsAgent.utControlClick(item.pageName, item.arg1, args);

                        if (mLoginGuideEventListener != null) {
                            mLoginGuideEventListener.onLoginItemClick(item.aType, false);
                        }
                    }
                }
            });
            mItemView.addView(imageView);
        }

    }

    private ImageView createImageView(View itemView, LoginItem loginItem, @DrawableRes int resId, int width, int height, int leftMargin, int rightMargin) {

        ImageView imageView = new ImageView(itemView.getContext());
        imageView.setImageResource(resId);
        imageView.setTag(loginItem);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;

        // Start and end margins exist from API 17 and are set as well, so the spacing also holds
        // in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginStart(leftMargin);
            params.setMarginEnd(rightMargin);
        }
        imageView.setLayoutParams(params);

        return imageView;
    }

    public static String TAG = "YKLogin.GuideHolder";

}
