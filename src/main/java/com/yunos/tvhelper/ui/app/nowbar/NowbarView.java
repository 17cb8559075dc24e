/*
 * Root of the now-bar layout. It holds a top container with the progress bar, a body container
 * with NowbarBodyView, and a nine-patch background. After inflation it sizes the top container to
 * the background's top padding. Each measure reports the body height to the fragment, and it keeps
 * touches from passing through. The fragment reference exists only between onFragmentViewCreated
 * and onFragmentDestroyView.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarView extends FrameLayout implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarView(Context context) {
        super(context);
        constructor();
    }

    public NowbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Rect ninePatchPaddingRect = new Rect();

        mTopContainer = (ViewGroup) findViewById(R.id.nowbar_top_container);
        mBodyContainer = (ViewGroup) findViewById(R.id.nowbar_body_container);

        // The nowbar_bg view's background must be a NinePatchDrawable, or this cast fails.
        NinePatchDrawable drawable = (NinePatchDrawable) findViewById(R.id.nowbar_bg).getBackground();

        drawable.getPadding(ninePatchPaddingRect);

        // top container height follows the nine-patch top padding
        mTopContainer.getLayoutParams().height = ninePatchPaddingRect.top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs on every measure, so FIXED-style page padding follows body height changes. It needs
        // mFragment set, so measuring must happen while the fragment view exists.
        mFragment.reportNowbarBodyHeight(mBodyContainer.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Children still receive the event normally; only the result is replaced.
        super.dispatchTouchEvent(ev);

        // always consume touches so they don't reach views below
        return true;
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        mFragment = (NowbarFragment) f;
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment f) {
    }

    @Override
    public void onFragmentPause(BaseFragment f) {
    }

    @Override
    public void onFragmentSaveStateToActivity(BaseFragment f, @NonNull Bundle outState) {
    }

    /**
     * The body container's first child must be the NowbarBodyView.
     */
    public NowbarBodyView bodyView() {
        return (NowbarBodyView) mBodyContainer.getChildAt(0);
    }

    /**
     * The top container's first child must be the ProgressBar.
     */
    public ProgressBar progbar() {
        return (ProgressBar) mTopContainer.getChildAt(0);
    }

    private ViewGroup mTopContainer;
    private ViewGroup mBodyContainer;
    private NowbarFragment mFragment;
}
