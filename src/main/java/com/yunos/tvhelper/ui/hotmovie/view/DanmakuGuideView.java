/*
 * Draws a danmaku guide overlay positioned from a DanmakuLocation, and reports touch-down
 * coordinates to a TouchListener. onMeasure records the offered width, which onDraw uses as the
 * right edge of a cleared strip and its background image. onDraw then places three more guide
 * images relative to the location's container, switcher and message rectangles. The location comes
 * from the constructor or from setDrawLocation, and nothing is drawn while it is null, so callers
 * set it and then invalidate.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuLocation;

public class DanmakuGuideView extends View {
    /**
     * Every drawn position is derived from these rectangles; while this is null, onDraw draws only
     * what the superclass draws.
     */
    private DanmakuLocation mLocation;
    /**
     * Holds 0 until the first measure pass.
     */
    private int mWidth;

    public DanmakuGuideView(Context context) {
        super(context);
    }

    public DanmakuGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DanmakuGuideView(Context context, DanmakuLocation location) {
        super(context);
        mLocation = location;
    }

    /**
     * Only stores the location; the caller must trigger a redraw, as DanmakuPopup does with
     * postInvalidate.
     */
    public void setDrawLocation(DanmakuLocation location) {
        mLocation = location;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read from the incoming spec rather than the measured width, so it is the size the parent
        // offered.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        LogEx.i("DanmakuGuideView", "onMeasure width" + mWidth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLocation == null)
            return;

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.danmaku_guide_2);
        int drawHeight = drawable.getIntrinsicHeight();
        int drawWidth;

        Paint transPaint = new Paint();
        // CLEAR mode makes drawRect erase pixels instead of painting them; e.g. with a 40px-high
        // guide_2, a container bottom of 500 and a message top of 520, the erased strip covers y
        // 480 to 540, from the container's left edge to mWidth.
        transPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        //挖空点
        canvas.drawRect(mLocation.mContainerRect.left,
                mLocation.mContainerRect.bottom - drawHeight / 2,
                mWidth, mLocation.mMsgRect.top + drawHeight / 2, transPaint);
        // guide_2 is stretched over exactly the erased strip, so only its intrinsic height
        // matters, as the half-height margin.
        drawable.setBounds(mLocation.mContainerRect.left,
                mLocation.mContainerRect.bottom - drawHeight / 2,
                mWidth, mLocation.mMsgRect.top + drawHeight / 2);
        drawable.draw(canvas);

        //第一个
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.danmaku_guide_3);
        drawHeight = drawable.getIntrinsicHeight();
        drawWidth = drawable.getIntrinsicWidth();
        LogEx.i("DanmakuGuideView","onDraw  guide3 drawHeight:"+ drawHeight + " drawWidth:"+drawWidth);
        // Centred horizontally on the switcher's left edge, with its bottom touching the message
        // top.
        drawable.setBounds(mLocation.mSwitcherRect.left - drawWidth / 2,
                mLocation.mMsgRect.top - drawHeight,
                mLocation.mSwitcherRect.left + drawWidth / 2,
                mLocation.mMsgRect.top);
        drawable.draw(canvas);

        //第四个
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.danmaku_guide_1);
        int drawHeight4 = drawable.getIntrinsicHeight();
        int drawWidth4 = drawable.getIntrinsicWidth();
        // Right-aligned to the switcher's left edge; its bottom sits above the container top by
        // half of drawHeight, which still holds guide_3's height here, not guide_1's.
        drawable.setBounds(mLocation.mSwitcherRect.left - drawWidth4,
                mLocation.mContainerRect.top - drawHeight / 2 - drawHeight4,
                mLocation.mSwitcherRect.left,
                mLocation.mContainerRect.top - drawHeight / 2);
        drawable.draw(canvas);

        //第二个
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.danmaku_guide_5);
        drawHeight = drawable.getIntrinsicHeight();
        drawWidth = drawable.getIntrinsicWidth();
        // Centred on the message left edge and starting one own height below the message bottom;
        // e.g. height 30 and bottom 600 gives bounds 630 to 660.
        drawable.setBounds(mLocation.mMsgRect.left - drawWidth / 2,
                mLocation.mMsgRect.bottom + drawHeight,
                mLocation.mMsgRect.left + drawWidth / 2,
                mLocation.mMsgRect.bottom + drawHeight * 2);
        drawable.draw(canvas);
    }

    /**
     * Must be set before the first touch, because ACTION_DOWN calls it without a null check.
     */
    private TouchListener mTouchListener;

    public void setTouchListener(TouchListener l) {
        mTouchListener = l;
    }

    public interface TouchListener {
        void onTouch(float x, float y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        LogEx.i("DanmakuGuideView", "getx:" + event.getX() + " gety:" + event.getY());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogEx.i("DanmakuGuideView", "ACTION_Devent.getY()OWN");
                // Only the down event is forwarded, in this view's local coordinates.
                mTouchListener.onTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                LogEx.i("DanmakuGuideView", "ACTION_UP");
                break;
        }
        // Returning true for every event keeps the whole gesture on this view, so nothing beneath
        // it receives the touches.
        return true;
    }
}
