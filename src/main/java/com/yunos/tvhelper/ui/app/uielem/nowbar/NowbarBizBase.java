/*
 * Base frame layout for nowbar business views that animates between two end states with a
 * symmetric scroller and hands the resulting fraction to subclasses through updatePercent.
 * setPositive either starts a smooth scroll or forces the scroller to its end and raises
 * mForceFinished. The invalidate that follows drives computeScroll, which turns that state into a
 * percent: 0 or 1 at once for a forced finish, or one minus the scroller's percent while it needs
 * updates. The business kind must be set once through setBiz before biz() is read.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;

public abstract class NowbarBizBase extends FrameLayout implements UiAppDef.IFragmentEvtListenerEx {

    private String tag() { return LogEx.tag(this); }

    private SymmetryScroller mSymScroller = new SymmetryScroller(LegoApp.ctx(), 1000);

    /**
     * Set by a non-smooth setPositive so that the next computeScroll applies the end state once,
     * even though the scroller no longer needs updates. It is cleared there.
     */
    private boolean mForceFinished;

    private NowbarDef.NowbarBiz mBiz;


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

    private void constructor() {
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        mSymScroller.computeScroll();

        float percent;
        if (mForceFinished) {
            // A forced finish jumps straight to the end state: positive gives 0 and negative gives
            // 1, with no intermediate steps.
            percent = mSymScroller.isPositive() ? 0 : 1;
            mForceFinished = false;

        } else {
            if (!mSymScroller.needUpdate()) {
                return;
            }

            // While scrolling, the scroller's percent is inverted before it is passed on.
            percent = 1 - mSymScroller.computePercent();
        }

        updatePercent(percent);
        invalidate();
    }

    public void setBiz(NowbarDef.NowbarBiz emBiz) {
        AssertEx.logic(emBiz != null);
        // The kind may be set only once; a second call fails the logic assertion, and biz()
        // asserts that it was set.
        AssertEx.logic("duplicated called", mBiz == null);
        mBiz = emBiz;
    }

    public NowbarDef.NowbarBiz biz() {
        AssertEx.logic(mBiz != null);
        return mBiz;
    }

    public void setPositive(boolean bPositive, boolean bSmoothly) {
        if (bSmoothly) {
            mSymScroller.startScroll(bPositive, NowbarDef.NOWBAR_BIZ_ANIM_INTERPOLATOR);
            mForceFinished = false;

        } else {
            mSymScroller.forceFinished();
            mSymScroller.setIsPositive(bPositive);
            mForceFinished = true;
        }

        // The redraw this schedules is what makes computeScroll pick up the new scroller state.
        invalidate();
    }

    protected abstract void updatePercent(float percent);

}
