/*
 * Draws the nowbar's nine-patch background behind two child panels and lets its drawn width follow
 * a percent. Measuring fixes the height to the nine-patch height. When the width is exact, it
 * measures the rc panel (child 1) first, so that panel's button width can become the left padding
 * of the np panel (child 0). updatePercent is driven from NowbarView's scroller: it sets the
 * background rect from the np panel's width, redraws, and forwards the percent to the np panel.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class NowbarBgView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarBgView(Context context) {
        super(context);
        constructor();
    }


    public NowbarBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        Rect rect = new Rect();

        // The nine-patch's padding becomes this view's padding, so children sit inside the
        // drawable's content area.
        mBgDrawable = (NinePatchDrawable) getResources().getDrawable(R.mipmap.nowbar_bg);
        mBgDrawable.getPadding(rect);
        setPadding(rect.left, rect.top, rect.right, rect.bottom);

        // FrameLayout skips onDraw when it has no background; without this the nine-patch would
        // never be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child lookups run once, and the children are expected in the order np panel, then rc
        // panel.
        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;

        mNpView = (NowbarPanel_np) getChildAt(0);
        mRcView = (NowbarPanel_rc) getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always the nine-patch's intrinsic height, whatever the parent asks.
        int specHeight = MeasureSpec.makeMeasureSpec(mBgDrawable.getIntrinsicHeight(), MeasureSpec.EXACTLY);
        int specWidth = widthMeasureSpec;

        // A spec of 0 is UNSPECIFIED, so the rc panel takes its natural width, and its button
        // width then pushes the np content to the right of the button. This is skipped until the
        // parent gives an exact, non-zero width.
        if ((MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec))
                && (MeasureSpec.getSize(widthMeasureSpec) > 0)) {
            //----------------------------------------
            // measure rc-view

            mRcView.measure(0, specHeight);

            //----------------------------------------
            // set padding for np-view

            mNpView.setPadding(mRcView.getBtnWidth(), 0, 0, 0);
        }

        super.onMeasure(specWidth, specHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // mBgRect stays empty until updatePercent runs, so nothing shows before the first scroll
        // update. Children are drawn after onDraw, so the background stays under them.
        mBgDrawable.setBounds(mBgRect);
        mBgDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touches right of the drawn background fall through to FrameLayout's handling; any
        // touch on the background is consumed here.
        if (ev.getX() > mBgRect.right) {
            return super.onTouchEvent(ev);
        }

        return true;
    }

    public void updatePercent(float percent) {
        //----------------------------------------
        // bg-view

        mBgRect.left = 0;
        mBgRect.top = 0;
        // Example: with width 1000 and np container width 600, percent 0 gives right 400, 0.5
        // gives 700, and 1 gives 1000.
        mBgRect.right = Math.round(getWidth() - mNpView.getDynamicWidth() * (1.0f - percent));
        mBgRect.bottom = getHeight();

        invalidate();

        //----------------------------------------
        // np-view

        mNpView.updatePercent(percent);
    }

    //----------------------------------------

    private Rect mBgRect = new Rect();
    private NinePatchDrawable mBgDrawable;

    private boolean mOnFinishInflateCalled;
    private NowbarPanel_np mNpView;
    private NowbarPanel_rc mRcView;
}
