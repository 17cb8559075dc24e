/*
 * A horizontal pager built on ViewGroup: onLayout puts each visible child one parent width to the
 * right of the last, and a page is shown by scrolling the group itself. onTouchEvent drags the
 * content with the finger and, on release, picks a page by fling speed or by nearest position.
 * snapToScreen then starts a Scroller animation that computeScroll plays out frame by frame.
 * mCurScreen is the only page state, and it changes only in snapToScreen, which is also where the
 * listener is called.
 */
package com.yunos.tvhelper.ui.homemonitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each: a horizontal swipe (or fling) moves to the
 * next or previous page, and the listener hears the page shown.
 */
public class GuideScrollLayout extends ViewGroup {
    public interface OnViewChangeListener {
        void OnViewChange(int view);
    }

    /**
     * Fling threshold in pixels per second, matching the computeCurrentVelocity(1000) call below.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen;
    private float mLastMotionX;
    private OnViewChangeListener mListener;

    public GuideScrollLayout(Context context) {
        this(context, null);
    }

    public GuideScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the parent's own specs, so with exact specs every page is as large
            // as the layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // The i-th visible child spans [i*width, (i+1)*width), so a scrollX of i*width
                // shows it.
                child.layout(left, 0, left + width, b - t);
                left += width;
            }
        }
    }

    /** Shows page whichScreen (clamped to the pages there are). */
    public void snapToScreen(int whichScreen) {
        // Clamped into [0, count-1]. With no children, count-1 is -1 and max turns it into 0.
        int screen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = screen * getWidth() - getScrollX();
        if (delta != 0) {
            // The duration in ms equals the distance. Going from scrollX 1300 to page 1 at width
            // 1080 gives delta -220, so the scroll takes 220 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
            // invalidate leads to a draw, and the draw calls computeScroll, which steps the
            // animation.
            invalidate();
        }
        // The listener fires only when the page index changes, not when the same page is snapped
        // back into place.
        if (screen != mCurScreen) {
            mCurScreen = screen;
            if (mListener != null) {
                mListener.OnViewChange(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // postInvalidate asks for another frame, so this loop runs until the Scroller
            // finishes.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            // One tracker per gesture: it is made on the first event, then recycled and dropped on
            // up or cancel.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // Stops a running snap so the finger takes the page from where it is.
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes x smaller and deltaX positive, which scrolls the
                // content to reveal the next page. No bounds are applied while dragging.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // A positive velocity means the finger moved right, so the pager goes back a page.
                // The page checks keep a fling at either end from leaving the range.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    int width = getWidth();
                    // Nearest page by rounding: width 1080 and scrollX 600 give (600 + 540) / 1080
                    // = 1. A zero width keeps the current page.
                    snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        // Always consumes the event, so the later move and up events of the gesture arrive here.
        return true;
    }
}
