/*
 * Infers the keyboard from height changes. onSizeChanged keeps the tallest height seen as the
 * height without a keyboard and compares each new height with it. Each time the inferred state
 * flips, it hides every nested PanelLayout (only when the keyboard appears) and then tells the
 * listener.
 */
package com.yunos.tvhelper.ui.hotmovie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Root layout of the danmaku screen that tells when the soft keyboard comes and goes, from the
 * change of its own height (the window is resized by the keyboard). While the keyboard shows, the
 * PanelLayout inside is hidden.
 */
public class CustomRootLayout extends LinearLayout {

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    private OnKeyboardShowingListener mListener;
    private boolean mIsKeyboardShowing;
    private int mMaxHeight;

    public CustomRootLayout(Context context) {
        super(context);
    }

    public CustomRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardShowingListener(OnKeyboardShowingListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > mMaxHeight) {
            // The tallest height seen stands for the height with no keyboard, and it never
            // shrinks.
            mMaxHeight = h;
        }
        // A keyboard takes more than a sixth of the full height.
        boolean showing = (mMaxHeight - h) > mMaxHeight / 6;
        // With a full height of 1920, a drop to 1100 loses 820, which is above 1920 / 6 = 320, so
        // the keyboard counts as shown; a 70 px drop does not. The panels and the listener react
        // only when this state flips.
        if (showing != mIsKeyboardShowing) {
            mIsKeyboardShowing = showing;
            if (showing) {
                hidePanels(this);
            }
            if (mListener != null) {
                mListener.onKeyboardShowing(showing);
            }
        }
    }

    private static void hidePanels(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PanelLayout) {
                // Panels are only ever hidden here: this class never shows them again, and it does
                // not look inside a PanelLayout.
                child.setVisibility(View.GONE);
            } else if (child instanceof ViewGroup) {
                hidePanels((ViewGroup) child);
            }
        }
    }
}
