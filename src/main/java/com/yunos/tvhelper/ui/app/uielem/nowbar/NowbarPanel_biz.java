/*
 * Shows one child view per NowbarDef.NowbarBiz value and lets a caller switch which one is active.
 * The child at index i belongs to the enum value with ordinal i, so the layout must list its
 * children in enum order. After inflation, each child is told which biz it stands for. The switch
 * methods then turn the old child off and the new one on, recording the new one in mCurBiz.
 * updatePercent slides the whole panel sideways.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class NowbarPanel_biz extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    private NowbarDef.NowbarBiz mCurBiz;

    public NowbarPanel_biz(Context context) {
        super(context);
        constructor();
    }

    public NowbarPanel_biz(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarPanel_biz(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (NowbarDef.NowbarBiz iter : NowbarDef.NowbarBiz.values()) {
            // Runs after inflation because the children only exist once the layout has been
            // inflated.
            getBiz(iter).setBiz(iter);
        }
    }

    public void updatePercent(float ratio) {
        // A ratio of 1 gives a scroll of 0, so the panel is fully in place; with a width of 400, a
        // ratio of 0.25 gives -round(400 * 0.75) = -300.
        int offsetX = -Math.round(getWidth() * (1 - ratio));
        setScrollX(offsetX);
    }

    public void showBiz_npInfo() {
        switchToBiz(NowbarDef.NowbarBiz.NP_INFO);
    }

    public void showBiz_npCtrl() {
        switchToBiz(NowbarDef.NowbarBiz.NP_CTRL);
    }

    private void switchToBiz(NowbarDef.NowbarBiz emBiz) {
        // Asking for the biz that is already current does nothing, so setPositive is not called
        // again on the same child.
        if (mCurBiz == emBiz) {
            return;
        }

        if (null != mCurBiz) {
            getBiz(mCurBiz).setPositive(false, false);
        }

        getBiz(emBiz).setPositive(true, false);
        mCurBiz = emBiz;

        invalidate();
    }

    private NowbarBizBase getBiz(NowbarDef.NowbarBiz emBiz) {
        // Uses the enum ordinal as the child index, which only works while the layout order
        // matches the enum order.
        return (NowbarBizBase) getChildAt(emBiz.ordinal());
    }
}
