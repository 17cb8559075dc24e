/*
 * Touch gestures and key dispatch both end in notifyOutsideEvent, which calls the single cancel
 * listener. onDown records whether a press began outside the first child's bounds, and
 * onSingleTapUp notifies only when it did. onTouchEvent feeds every touch to the detector. While a
 * listener is set, Back and Escape are swallowed and notify on key up. With no listener nothing is
 * ever reported and every key passes through.
 */
package com.yunos.tvhelper.ui.app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;

/**
 * Root of a popup (or of a dialog-like page): its one child is the content. A tap that starts and
 * ends outside the content, or the back key, is reported to the cancel listener.
 */
public class PopupWrapperView extends FrameLayout {

    /**
     * Built in every constructor, so it exists before any touch arrives.
     */
    private GestureDetector mGestureDetector;
    /**
     * Set once by setCancelEventListener; while it is null, both outside taps and the key handling
     * are off.
     */
    private PopupDef.IPopupCancelEvtListener mOutsideEventListener;

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        // Reused on every down so a touch allocates nothing.
        private Rect mContentViewRect = new Rect();
        // Carries onDown's verdict to onSingleTapUp of the same gesture; each new down overwrites
        // it.
        private boolean mIsOutsideDownEvt;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap closes only if its down was outside, so a press that starts inside the content
            // and ends outside is ignored.
            if (mIsOutsideDownEvt) {
                notifyOutsideEvent();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls and flings are not handled. A press that moves too far is not a tap, so
            // onSingleTapUp is not called for it.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            boolean bHandled = false;
            if (mOutsideEventListener != null) {
                // Only the first child is treated as content; any other children are not tested.
                View contentView = PopupWrapperView.this.getChildAt(0);
                // With no listener, or with zero-size content, a down never counts as outside.
                if (null != contentView && contentView.getWidth() != 0 && contentView.getHeight() != 0) {
                    // The content's top-left as a point in this view's coordinates, the same space
                    // as e.getX() and e.getY().
                    Point pt = ViewUtil.convertViewCoordinate_up(new Point(0, 0), contentView, PopupWrapperView.this);
                    mContentViewRect.left = pt.x;
                    mContentViewRect.top = pt.y;
                    mContentViewRect.right = mContentViewRect.left + contentView.getWidth();
                    mContentViewRect.bottom = mContentViewRect.top + contentView.getHeight();

                    // Rect.contains excludes the right and bottom edges: with left 100 and width
                    // 200, x 299.6 rounds to 300 and counts as outside.
                    boolean bContain = mContentViewRect.contains(Math.round(e.getX()), Math.round(e.getY()));
                    if (!bContain) {
                        bHandled = true;
                    }
                }
            }

            // Written for inside downs as well, so an earlier outside mark never carries over to
            // the next tap.
            mIsOutsideDownEvt = bHandled;
            return bHandled;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

    };

    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////
    // life-cycle method

    public PopupWrapperView(Context context) {
        super(context);
        constructor();
    }

    public PopupWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PopupWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Consumes every touch so the detector sees the whole gesture through the up event.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bHandled = false;

        boolean bNeedHandle = false;
        if (null != mOutsideEventListener) {
            // With a listener, Back and Escape are swallowed on both down and up, but notify fires
            // on up only, once per press. Without a listener they pass to super.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                bNeedHandle = true;
            }
        }

        if (bNeedHandle) {
            // ACTION_DOWN and its repeats are swallowed without notifying.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                notifyOutsideEvent();
            }

            bHandled = true;
        } else {
            // Other keys, and Back or Escape when no listener is set, go through the normal
            // dispatch to the children.
            bHandled = super.dispatchKeyEvent(event);
        }

        return bHandled;
    }

    public void setCancelEventListener(PopupDef.IPopupCancelEvtListener listener) {
        AssertEx.logic(listener != null);
        // One listener per view; PopupBase.prepare sets it once.
        AssertEx.logic("duplicated called", null == mOutsideEventListener);
        mOutsideEventListener = listener;
    }

    private void notifyOutsideEvent() {
        LogEx.i(tag(), "hit, caller: " + LogEx.getCaller());
        // Reached only with a listener set: the key path checks for it, and onDown marks outside
        // downs only when one is set.
        AssertEx.logic(null != mOutsideEventListener);
        mOutsideEventListener.onPopupCancelEvt();
    }

}
