/*
 * Base view that animates a subclass between two positions by passing a progress fraction to
 * updatePercent. setPositive either starts a smooth scroll or stops at once. In both cases
 * invalidate makes the framework call computeScroll, which reads the scroller and forwards the
 * fraction to the subclass.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.tvhelper.ui.app.UiAppDef;

public abstract class NowbarBizBase extends FrameLayout implements UiAppDef.IFragmentEvtListener {
    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarBizBase(Context context) {
        super(context);
        constructor();
    }

    public NowbarBizBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBizBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    // ===========================
    // public methods

    @Override
    public void computeScroll() {
        super.computeScroll();

        mSymScroller.computeScroll();

        // While scrolling, the scroller's fraction is inverted before use. After an immediate
        // stop, the end value is pushed once: 0 for positive and 1 otherwise. The flag is then
        // cleared, so later frames return early.
        final float percent;
        if (mSymScroller.needUpdate()) {
            percent = 1 - mSymScroller.computePercent();
        } else if (mForceFinished) {
            percent = mSymScroller.isPositive() ? 0 : 1;
            mForceFinished = false;
        } else {
            return;
        }

        updatePercent(percent);
        invalidate();
    }

    public void setPositive(boolean bPositive, boolean bSmoothly) {
        if (bSmoothly) {
            mSymScroller.startScroll(bPositive);
            mForceFinished = false;
        } else {
            mSymScroller.forceFinished();
            mSymScroller.setIsPositive(bPositive);
            // Makes the next computeScroll snap straight to the end position for the new
            // direction.
            mForceFinished = true;
        }

        invalidate();
    }

    // ===========================
    // private

    protected abstract void updatePercent(float percent);

    private void constructor() {
    }

    private SymmetryScroller mSymScroller = new SymmetryScroller(LegoApp.ctx(), 1000);
    private boolean mForceFinished;
}
