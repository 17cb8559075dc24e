/*
 * Swings a hand image back and forth around a pivot taken from YayDef. startAnim starts a
 * SymmetryScroller and invalidates the view. Each redraw calls computeScroll, which maps the
 * scroll percent to a rotation and invalidates again. Whenever one pass finishes, computeScroll
 * restarts the scroll in the opposite direction, so the swing goes on until stopAnimIf
 * force-finishes it and resets the rotation to 0.
 */
package com.yunos.tvhelper.ui.trunk.yay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.lego.LegoApp;

public class YayHandView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    private SymmetryScroller mSymmetryScroll = new SymmetryScroller(LegoApp.ctx(), 200);
    private ImageView mImgView;

    private boolean mOnFinishInflateCalled;

    public YayHandView(Context context) {
        super(context);
        constructor();
    }

    public YayHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public YayHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mOnFinishInflateCalled) {
            return;
        }

        mOnFinishInflateCalled = true;
        // The image is taken as the first child from the layout, so this view expects that child
        // to be an ImageView.
        mImgView = (ImageView) getChildAt(0);
        mImgView.setPivotX(YayDef.YAY_ANIM_PIVOT_X);
        mImgView.setPivotY(YayDef.YAY_ANIM_PIVOT_Y);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        mSymmetryScroll.computeScroll();

        if (mSymmetryScroll.needUpdate()) {
            final float percent = mSymmetryScroll.computePercent();
            invalidate();
            // swing between -22.5 and +22.5 degrees
            mImgView.setRotation(-22.5F + 45.0F * percent);

            if (mSymmetryScroll.isFinished()) {
                mSymmetryScroll.startScroll(!mSymmetryScroll.isPositive(), YayDef.YAY_ANIM_INTERPOLATOR);
            }
        }
    }

    public void startAnim() {
        LogEx.i(tag(), "hit");
        // Resets the scroller's direction flag before starting, so every start begins from the
        // same state.
        mSymmetryScroll.setIsPositive(false);
        mSymmetryScroll.startScroll(true, YayDef.YAY_ANIM_INTERPOLATOR);
        invalidate();
    }

    public void stopAnimIf() {
        LogEx.i(tag(), "hit");
        mImgView.setRotation(0);
        mSymmetryScroll.forceFinished();
        invalidate();
    }
}
