/*
 * Holds the np content container (child 0) and slides it sideways with the nowbar percent.
 * NowbarBgView also uses this container's width to size the background.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class NowbarPanel_np extends LinearLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarPanel_np(Context context) {
        super(context);
        constructor();
    }


    public NowbarPanel_np(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarPanel_np(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContainerView = (ViewGroup) getChildAt(0);
    }

    public void updatePercent(float percent) {
        // Example: with container width 600, percent 0.25 gives translationX -450, and percent 1
        // gives 0, leaving the container in place.
        mContainerView.setTranslationX(-getDynamicWidth() * (1.0f - percent));
    }

    public int getDynamicWidth() {
        // This is the laid-out width, so it is 0 before the first layout.
        return mContainerView.getWidth();
    }

    //----------------------------------------

    private ViewGroup mContainerView;
}
