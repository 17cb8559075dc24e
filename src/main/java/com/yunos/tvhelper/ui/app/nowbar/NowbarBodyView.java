/*
 * Frame layout that holds a NowbarPanel_rc (child 0) and a NowbarPanel_biz (child 1) and slides
 * between them. switchToRcPanel and switchToBizPanel set the target panel, then either start a
 * SymmetryScroller animation or jump straight there. computeScroll turns the scroller's progress
 * into a percent and translates both panels by it on each frame. onMeasure sizes the biz panel
 * from the rc panel before the normal measure pass.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;

public class NowbarBodyView
        extends FrameLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarBodyView(Context context) {
        super(context);
        constructor();
    }

    public NowbarBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    private NowbarPanel_rc mRcPanel;
    private NowbarPanel_biz mBizPanel;

    private SymmetryScroller mSymScroller = new SymmetryScroller(LegoApp.ctx(), NowbarDef.NOWBAR_ANIMATION_DURATION);
    /**
     * Boxed so that null can mean no panel has been chosen yet; setPrimaryPanel treats that first
     * call as an immediate jump.
     */
    private Boolean mIsRcPrimary;
    /**
     * Set by a non-smooth switch so computeScroll still applies the end positions once, even
     * though the scroller is not running.
     */
    private boolean mForceFinished;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child order matters: the layout must put NowbarPanel_rc first and NowbarPanel_biz
        // second, or these casts fail.
        this.mRcPanel = (NowbarPanel_rc) getChildAt(0);
        this.mBizPanel = (NowbarPanel_biz) getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rc panel is measured first so getBizPanelWidth can use that pass before
        // super.onMeasure measures the biz panel at the new width.
        this.mRcPanel.measure(widthMeasureSpec, heightMeasureSpec);
        this.mBizPanel.getLayoutParams().width = mRcPanel.getBizPanelWidth();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        mSymScroller.computeScroll();

        float percent;

        if (mSymScroller.needUpdate()) {
            // Percent 0 leaves the rc panel in place with the biz panel one full width to the
            // left; percent 1 shifts the rc panel by its scroll amount and brings the biz panel to
            // 0. For example, a biz width of 300 at percent 0.5 puts it at -150.
            percent = 1 - mSymScroller.computePercent();
        } else {
            // a forced finish still needs one final layout pass
            if (mForceFinished) {
                percent = mSymScroller.isPositive() ? 0 : 1;
                mForceFinished = false;
            } else {
                return;
            }
        }

        mRcPanel.setTranslationX(percent * mRcPanel.getScrollAmount());
        mBizPanel.setTranslationX(-mBizPanel.getWidth() * (1 - percent));
        // Invalidating again keeps computeScroll being called on each frame while the scroller
        // runs.
        invalidate();
    }

    public void switchToRcPanel(boolean bSmoothly) {
        setPrimaryPanel(true, bSmoothly);
    }

    public void switchToBizPanel(boolean bSmoothly) {
        setPrimaryPanel(false, bSmoothly);
    }

    public NowbarPanel_biz bizPanel() {
        return this.mBizPanel;
    }

    private void setPrimaryPanel(boolean bIsRcPrimary, boolean bSmoothly) {
        // first call: jump straight to the requested panel
        if (null == mIsRcPrimary) {
            // Set to the opposite value so the check below passes and the requested panel is
            // applied without animation.
            mIsRcPrimary = !bIsRcPrimary;
            bSmoothly = false;
        }

        if (mIsRcPrimary != bIsRcPrimary) {
            mIsRcPrimary = bIsRcPrimary;

            if (bSmoothly) {
                mSymScroller.startScroll(mIsRcPrimary);
                mForceFinished = false;
            } else {
                // Stops any running animation and sets its direction, then the flag lets
                // computeScroll snap both panels to their end positions.
                mSymScroller.forceFinished();
                mSymScroller.setIsPositive(mIsRcPrimary);
                mForceFinished = true;
            }

            invalidate();
        }
    }
}
