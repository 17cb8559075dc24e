/*
 * Adds a lazily created center icon on top of the remote-control pad image and lets dongle pages
 * attach their key-down/up listener through the same adapter RcFivewayView uses.
 */
package com.yunos.tvhelper.ui.dongle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The pictured five-way pad of the dongle's remote control, with an icon on its center key that
 * tells what the center key does now (play or pause).
 */
public class RcFivewayImg extends com.yunos.tvhelper.ui.rc.main.view.RcFivewayImg {

    private ImageView mCenterImg;

    public RcFivewayImg(Context context) {
        super(context);
    }

    public RcFivewayImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcFivewayImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overload taking the dongle listener; RcFivewayView.adapt converts it to the RcCommon
     * listener the superclass expects.
     */
    public void setKeyEventListener(RcFivewayView.IRcKeyEventListener listener) {
        setKeyEventListener(RcFivewayView.adapt(listener));
    }

    /**
     * The ImageView is created and added on the first call only; later calls just swap its
     * drawable.
     */
    public void setCenterImgRcs(int drawableResId) {
        if (null == mCenterImg) {
            mCenterImg = new ImageView(getContext());
            // Mirrors the pad's pressed and focused state, so a state-list drawable on the icon
            // changes along with the pad.
            mCenterImg.setDuplicateParentStateEnabled(true);
            addView(mCenterImg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mCenterImg.setImageResource(drawableResId);
    }
}
