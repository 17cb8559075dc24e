/*
 * Builds a dimming overlay of image views and attaches it over an activity's whole window. Callers
 * add images with addImageView, whose margins getLp turns into RelativeLayout rules, then call
 * show, which pads for the status bar, attaches the overlay and installs a touch handler. The
 * overlay is detached by remove, either on any touch while mEveryWhereTouchable is set or on a
 * click on the guide_iknow_selector image, which also stores a preference flag. A listener set
 * before show hears onShowed and onRemoved.
 */
package com.yunos.tvhelper.ui.screenshot.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.screenshot.R;
import com.yunos.tvhelper.ui.screenshot.util.ScreenShotCfg;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class ShotGuide {

    /**
     * Sentinel read by getLp: a margin of 0 centers the image on that axis, so an exact zero
     * offset cannot be expressed.
     */
    public static final int CENTER = 0;
    private Activity mActivity;

    private FrameLayout mParentView;
    private RelativeLayout mGuideView;
    private boolean mEveryWhereTouchable = true;
    private OnGuideChangedListener mOnGuideChangedListener;

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // addImageView uses the drawable resource id as the view id, so this matches only the
            // image added with R.drawable.guide_iknow_selector.
            if (v.getId() == R.drawable.guide_iknow_selector) {
                remove();
                // Persists that the guide was acknowledged; apply() writes in the background so
                // the click is not blocked.
                SpMgr.getInst().foreverSp().edit().putBoolean(ScreenShotCfg.SP_SHOT_GUIDE_SHOW, true).apply();
            } else {
                LogEx.i("ShotGuide", "not need process");
            }
        }
    };

    public ShotGuide(Activity acitvity) {
        init(acitvity);
    }


    private ShotGuide init(Activity activity) {
        mActivity = activity;
        mParentView = (FrameLayout) mActivity.getWindow().getDecorView();

        mGuideView = new RelativeLayout(mActivity);
        mGuideView.setBackgroundColor(Color.parseColor("#70000000"));

        return this;
    }

    public ShotGuide addImageView(int drawable, int leftMargins, int topMargins) {
        ImageView img = new ImageView(mActivity);
        img.setImageResource(drawable);
        img.setId(drawable);
        img.setOnClickListener(mOnclickListener);
        mGuideView.addView(img, getLp(leftMargins, topMargins));
        return this;
    }

    private RelativeLayout.LayoutParams getLp(int left, int top) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each axis is read by sign: 0 centers, negative pins to the right or bottom edge with the
        // magnitude as margin, positive is a plain left or top margin. For example, left -30 and
        // top 120 give ALIGN_PARENT_RIGHT with rightMargin 30, and topMargin 120.
        if (left == CENTER) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if (left < 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.rightMargin = -left;
        } else {
            lp.leftMargin = left;
        }

        if (top == CENTER) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if (top < 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.bottomMargin = -top;
        } else {
            lp.topMargin = top;
        }
        return lp;
    }

    public void show() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
        // The overlay spans the decor view, status bar area included, so top padding makes
        // children's top margins count from below it.
        mGuideView.setPadding(0, statusBarHeight, 0, 0);
        // A view can have only one parent, so show must not be called again while the overlay is
        // attached.
        mParentView.addView(mGuideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mOnGuideChangedListener != null) {
            mOnGuideChangedListener.onShowed();
        }
        mGuideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mEveryWhereTouchable) {
                    remove();
                }
                // Returning true consumes every touch so none reaches the activity underneath,
                // even when touches do not dismiss.
                return true;
            }
        });
    }

    public void remove() {
        // The parent check makes repeated calls harmless, and onRemoved fires only when the
        // overlay was actually detached.
        if (mGuideView != null && mGuideView.getParent() != null) {
            ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
            if (mOnGuideChangedListener != null) {
                mOnGuideChangedListener.onRemoved();
            }
        }
    }

    public ShotGuide setEveryWhereTouchable(boolean is) {
        mEveryWhereTouchable = is;
        return this;
    }

    public void setOnGuideChangedListener(OnGuideChangedListener onGuideChangedListener) {
        mOnGuideChangedListener = onGuideChangedListener;
    }

    public interface OnGuideChangedListener {
        void onShowed();

        void onRemoved();
    }
}
