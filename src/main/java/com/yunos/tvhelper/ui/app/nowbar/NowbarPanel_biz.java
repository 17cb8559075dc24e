/*
 * A frame whose children are business cards in NowbarBiz ordinal order (DEV, NP_INFO, NP_CTRL),
 * with only one card positive at a time. After inflation all three are hidden without animation.
 * Each showBiz_* method routes to switchToBiz, which hides the current card and shows the
 * requested one.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class NowbarPanel_biz extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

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

        getBiz(NowbarDef.NowbarBiz.DEV).setPositive(false, false);
        getBiz(NowbarDef.NowbarBiz.NP_INFO).setPositive(false, false);
        getBiz(NowbarDef.NowbarBiz.NP_CTRL).setPositive(false, false);
    }

    public void showBiz_npInfo(boolean bSmoothly) {
        switchToBiz(NowbarDef.NowbarBiz.NP_INFO, bSmoothly);
    }

    public void showBiz_npCtrl(boolean bSmoothly) {
        switchToBiz(NowbarDef.NowbarBiz.NP_CTRL, bSmoothly);
    }

    public void showBiz_dev(boolean bSmoothly) {
        switchToBiz(NowbarDef.NowbarBiz.DEV, bSmoothly);
    }

    /**
     * The first switch is never animated because there is no current card to transition from.
     * Asking for the card already shown returns early, so repeated showBiz_dev calls from
     * callbacks do nothing.
     */
    private void switchToBiz(NowbarDef.NowbarBiz emBiz, boolean bSmoothly) {
        if (null == mCurBiz) {
            bSmoothly = false;
        }

        if (mCurBiz == emBiz) {
            return;
        }

        if (null != mCurBiz) {
            getBiz(mCurBiz).setPositive(false, bSmoothly);
        }

        getBiz(emBiz).setPositive(true, bSmoothly);

        mCurBiz = emBiz;

        invalidate(); // trigger redraw
    }

    /**
     * Indexes children by enum ordinal, so the layout's child order must match the NowbarBiz
     * declaration order.
     */
    private NowbarBizBase getBiz(NowbarDef.NowbarBiz emBiz) {
        return (NowbarBizBase) getChildAt(emBiz.ordinal());
    }

    /**
     * Null until the first switch; onFinishInflate leaves it null.
     */
    private NowbarDef.NowbarBiz mCurBiz;
}
