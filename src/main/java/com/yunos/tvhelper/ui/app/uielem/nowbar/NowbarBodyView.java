/*
 * Draws a nine-patch background behind its children and animates it between a narrow state and a
 * full-width state, moving the first child's NowbarPanel_biz in step. expand and shrink go through
 * setPrimaryPanel, which records the state and then either starts a smooth scroll or forces the
 * scroller to its end. The invalidate that follows leads to computeScroll, which turns the
 * scroller into a percent, sets the background bounds from it and forwards it to the panel's
 * updatePercent. onDraw then paints the background into those bounds.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;

public class NowbarBodyView extends LinearLayout {

    private String tag() { return LogEx.tag(this); }

    private Boolean mIsRcPrimary;

    private NinePatchDrawable mBgDrawable;

    private Rect mBgRect = new Rect();

    private SymmetryScroller mSymScroller = new SymmetryScroller(LegoApp.ctx(), 1000);

    private boolean mForceFinished;

    private NowbarPanel_biz mBizPanel;

    public NowbarBodyView(Context context) {
        super(context);
        constructor();
    }

    public NowbarBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBodyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        Rect paddingRect = new Rect();

        // A LinearLayout skips onDraw by default; without this call the background would never be
        // painted.
        setWillNotDraw(false);

        mBgDrawable = (NinePatchDrawable)getResources().getDrawable(R.mipmap.nowbar_bg);
        mBgDrawable.getPadding(paddingRect);

        // Padding comes from the nine-patch's own padding, so the children sit inside the
        // background's content area.
        setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        getLayoutParams().height = mBgDrawable.getIntrinsicHeight();

        // The first child must be a NowbarPanel_biz, because computeScroll calls it on every
        // update.
        mBizPanel = (NowbarPanel_biz)this.getChildAt(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mBgDrawable.setBounds(mBgRect);
        mBgDrawable.draw(canvas);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        mSymScroller.computeScroll();

        float percent;
        // A running scroll is checked before the forced-finish flag; a forced finish yields 0 when
        // positive (rc primary) and 1 otherwise.
        if (mSymScroller.needUpdate()) {
            percent = 1 - mSymScroller.computePercent();

        } else if (mForceFinished) {
            percent = mSymScroller.isPositive() ? 0 : 1;
            mForceFinished = false;

        } else {
            return;
        }

        // The background's left edge slides with percent. For example, width 1000 and image width
        // 300 give left 700 at percent 0, showing only the image's width on the right, and left 0
        // at percent 1, the full width.
        mBgRect.left = Math.round((1 - percent) * (getWidth() - mBgDrawable.getIntrinsicWidth()));
        mBgRect.top = 0;
        mBgRect.right = getWidth();
        mBgRect.bottom = getHeight();

        mBizPanel.updatePercent(percent);

        invalidate();

        // API 15 及以下额外请求一次重绘
        if (Build.VERSION.SDK_INT <= 15) {
            postInvalidate();
        }
    }

    public void expand(boolean bSmoothly) {
        setPrimaryPanel(false, bSmoothly);
    }

    public void shrink(boolean bSmoothly) {
        setPrimaryPanel(true, bSmoothly);
    }

    public NowbarPanel_biz bizPanel() {
        return mBizPanel;
    }

    private void setPrimaryPanel(boolean bIsRcPrimary, boolean bSmoothly) {
        // The first call has no prior state, so it stores the opposite value to make the check
        // below pass and forces a non-animated jump to the requested state.
        if (null == mIsRcPrimary) {
            // to initialize default situation
            mIsRcPrimary = !bIsRcPrimary;
            bSmoothly = false;
        }

        // Asking for the current state again does nothing, so repeated expand or shrink calls
        // never restart the animation.
        if (mIsRcPrimary != bIsRcPrimary) {
            mIsRcPrimary = bIsRcPrimary;

            if (bSmoothly) {
                mSymScroller.startScroll(mIsRcPrimary);
                mForceFinished = false;

            } else {
                mSymScroller.forceFinished();
                mSymScroller.setIsPositive(mIsRcPrimary);
                mForceFinished = true;
            }

            invalidate();
        }
    }

}
