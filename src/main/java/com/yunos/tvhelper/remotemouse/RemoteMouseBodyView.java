/*
 * Turns touches on this frame into mouse events for an IMouseEventListener. onTouchEvent picks a
 * touch mode from the pointer count on down events, sends later moves to the one-finger or
 * two-finger handler, and ends the mode on up or cancel. The event being handled is parked in
 * mCurMotionEvt so the handlers read it without a parameter. One finger moves the cursor and
 * reports deltas and clicks, while two close fingers report a press, a drag and a release.
 * Handlers place the cursor image by setting mLayoutPt and requesting a layout, and
 * setMouseEventListener must run before any touch because the handlers call the listener without a
 * null check.
 */
package com.yunos.tvhelper.remotemouse;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tvhelper.R;

public class RemoteMouseBodyView extends FrameLayout {

    /**
     * Longest gap in milliseconds between a gesture's down time and its final event for a
     * one-finger touch to count as a click.
     */
    private static final int MIN_CLICK_TIME_DURATION = 300;

    private ImageView mCursorImg;
    /**
     * Cursor center in this view's coordinates; showPointer replaces it with a handler's own Point
     * object, so it moves whenever that handler updates the point.
     */
    private Point mLayoutPt = new Point();
    private RemoteDashView mWheelView;

    private IMouseEventListener mMouseEventListener;
    private Animation mClickAnim;
    private Animation mDisapperAnim;

    private enum TouchMode {
        NONE, ONE_FINGER, TWO_FINGERS
    }

    /**
     * Squared 250dp distance; two fingers start two-finger mode only when closer than this,
     * compared squared to avoid a square root.
     */
    private int mMinTwoFingerGapSqure;
    /**
     * Squared touch slop, for example 64 for an 8px slop; a one-finger touch that ends farther
     * than this from its down point is not a click.
     */
    private int mMinClickSlopSquare;
    /**
     * Valid only during onTouchEvent, since the handlers read it rather than taking the event as
     * an argument.
     */
    private MotionEvent mCurMotionEvt;

    private String tag() {
        return LogEx.tag(this);
    }

    @TargetApi(11)
    public RemoteMouseBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    public RemoteMouseBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RemoteMouseBodyView(Context context) {
        super(context);
        constructor();
    }

    private void constructor() {
        {
            float minTwoFingerGap = MetricsUtil.dpToPixel(getContext(), 250);
            mMinTwoFingerGapSqure = Math.round(minTwoFingerGap * minTwoFingerGap);
        }

        {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            mMinClickSlopSquare = slop * slop;
        }

        mClickAnim = AnimationUtils.loadAnimation(getContext(), R.anim.remotecontrol_cursor_click);
        mDisapperAnim = AnimationUtils
                .loadAnimation(getContext(), R.anim.remotecontrol_cursor_disapper);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCursorImg = (ImageView) findViewById(R.id.id_remotecontrol_cursor);
        // Stays hidden until a finger touches; onLayout only positions it while it is visible.
        mCursorImg.setVisibility(View.GONE);

        mWheelView = (RemoteDashView) findViewById(R.id.wheelview);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centers the cursor on mLayoutPt, for example a 40x40 image at (100,200) gets bounds
        // 80,180,120,220.
        if (mCursorImg.getVisibility() == View.VISIBLE) {
            mCursorImg.layout(mLayoutPt.x - mCursorImg.getWidth() / 2,
                    mLayoutPt.y - mCursorImg.getHeight() / 2, mLayoutPt.x + mCursorImg.getWidth()
                            / 2, mLayoutPt.y + mCursorImg.getHeight() / 2);
        }
    }

    private TouchMode mTouchMode = TouchMode.NONE;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCurMotionEvt = event;
        final int action = event.getActionMasked();
        final int pointerCnt = event.getPointerCount();
        if (!(MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_POINTER_DOWN == action)) {
            // After the first move or up the mode is frozen until the next ACTION_DOWN, so a
            // finger added later yields NONE and ends the current mode.
            mAllowModeChange = false;

            if (MotionEvent.ACTION_MOVE == action) {
                if (TouchMode.ONE_FINGER == mTouchMode) {
                    mOneFingerHandler.onMove();
                } else if (TouchMode.TWO_FINGERS == mTouchMode) {
                    mTwoFingersHandler.onMove();
                }
            } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                // Passing true restores the wheel alpha and lets the disappear animation play.
                quitCurrentMode(true);
            }

            return true;
        }

        TouchMode newTouchMode = TouchMode.NONE;

        // mode changes are only allowed while fingers are still being put down
        if (MotionEvent.ACTION_DOWN == action) {
            mAllowModeChange = true;
        }

        // Three or more pointers, or two spread wider than the limit, leave NONE, which quits
        // whatever mode is running.
        if (1 == pointerCnt) {
            if (mAllowModeChange) {
                newTouchMode = TouchMode.ONE_FINGER;
            }
        } else if (2 == pointerCnt) {
            // For example at density 2 the limit is 500px, so squared distances up to 250000
            // qualify.
            if (mAllowModeChange && (spaceSqure(event) <= mMinTwoFingerGapSqure)) {
                newTouchMode = TouchMode.TWO_FINGERS;
            }
        }

        if (newTouchMode != mTouchMode) {
            if (TouchMode.ONE_FINGER == newTouchMode) {
                mOneFingerHandler.onDown();
            } else if (TouchMode.TWO_FINGERS == newTouchMode) {
                // Ends one-finger mode first with opCmplt false, so the wheel stays dimmed for the
                // new mode.
                quitCurrentMode(false);

                mTwoFingersHandler.onDown();
            } else if (TouchMode.NONE == newTouchMode) {
                quitCurrentMode(false);
            }

            mTouchMode = newTouchMode;
        }

        return true;
    }

    public static interface IMouseEventListener {
        void onMouseMove(int xDelta, int yDelta);

        void onMouseClick();

        void onMouseDown();

        void onMouseUp();
    }

    public void setMouseEventListener(IMouseEventListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic(null == mMouseEventListener);

        mMouseEventListener = listener;
    }

    /**
     * opCmplt is true only when the gesture ended by up or cancel; mTouchMode is reset after the
     * handler runs, so onQuit still sees the old mode.
     */
    private void quitCurrentMode(boolean opCmplt) {
        if (TouchMode.ONE_FINGER == mTouchMode) {
            mOneFingerHandler.onQuit(opCmplt);
        } else if (TouchMode.TWO_FINGERS == mTouchMode) {
            mTwoFingersHandler.onQuit(opCmplt);
        }

        mTouchMode = TouchMode.NONE;
    }

    /**
     * Squared distance between the first two pointers of one event.
     */
    private int spaceSqure(MotionEvent evt) {
        AssertEx.logic(2 == evt.getPointerCount());
        float dx = evt.getX(0) - evt.getX(1);
        float dy = evt.getY(0) - evt.getY(1);
        return Math.round(dx * dx + dy * dy);
    }

    /**
     * Squared distance between the pointer centers of two events, as used for the click slop test.
     */
    private int spaceSquare(MotionEvent evt1, MotionEvent evt2) {
        Point pt1 = new Point();
        Point pt2 = new Point();
        getEventPt(evt1, pt1);
        getEventPt(evt2, pt2);

        return Math.round((pt2.x - pt1.x) * (pt2.x - pt1.x) + (pt2.y - pt1.y) * (pt2.y - pt1.y));
    }

    // center of all pointers of the event
    private void getEventPt(MotionEvent evt, Point pt) {
        // Averages all pointers, so a one-pointer event gives that pointer's own position.
        AssertEx.logic(null != pt);
        float x = 0, y = 0;
        for (int i = 0; i < evt.getPointerCount(); i++) {
            x += evt.getX(i);
            y += evt.getY(i);
        }

        pt.x = Math.round(x / evt.getPointerCount());
        pt.y = Math.round(y / evt.getPointerCount());
    }

    /**
     * True from ACTION_DOWN until the first non-down event of the gesture.
     */
    private boolean mAllowModeChange;

    /**
     * One-finger mode: the cursor follows the finger, each move reports a delta, and a short,
     * quick touch becomes a click.
     */
    private IStatusHandler mOneFingerHandler = new IStatusHandler() {
        Point mPrePt = new Point();
        Point mCurPt = new Point();
        private MotionEvent mDownEvt;

        @Override
        public void onDown() {
            super.onDown();

            mCursorImg.clearAnimation();
            mCursorImg.setImageResource(R.drawable.rc_touch_cursor);
            mCursorImg.setVisibility(VISIBLE);

            // The start point is the reference for the first move delta.
            getEventPt(mCurMotionEvt, mPrePt);
            showPointer(mPrePt);

            if (null != mDownEvt) {
                mDownEvt.recycle();
                mDownEvt = null;
            }
            // A copy is kept because the framework may reuse the dispatched event; the earlier
            // copy is recycled first.
            mDownEvt = MotionEvent.obtain(mCurMotionEvt);
        }

        @Override
        public void onMove() {
            super.onMove();

            getEventPt(mCurMotionEvt, mCurPt);

            showPointer(mCurPt);
            // For example a previous point of (100,100) and a current one of (103,98) report a
            // delta of (3,-2).
            mMouseEventListener.onMouseMove(mCurPt.x - mPrePt.x, mCurPt.y - mPrePt.y);

            mPrePt.x = mCurPt.x;
            mPrePt.y = mCurPt.y;
        }

        @Override
        public void onQuit(boolean opCmplt) {
            super.onQuit(opCmplt);

            if (TouchMode.ONE_FINGER == mTouchMode) {
                // getDownTime is the gesture's first down, so a 200ms touch that ended 3px away,
                // giving 9 against 64, is a click.
                boolean bClicked = (mCurMotionEvt.getEventTime() - mCurMotionEvt.getDownTime() <= MIN_CLICK_TIME_DURATION
                        && spaceSquare(mCurMotionEvt, mDownEvt) <= mMinClickSlopSquare);

                // The image is hidden, and the click or disappear animation then plays on it.
                mCursorImg.setVisibility(GONE);

                if (bClicked) {
                    mMouseEventListener.onMouseClick();

                    mCursorImg.startAnimation(mClickAnim);
                } else if (opCmplt) {
                    mCursorImg.startAnimation(mDisapperAnim);
                }
            }
        }

        private void showPointer(Point pt) {
            // Shares the handler's point object rather than copying it.
            mLayoutPt = pt;

            requestLayout();
        }

    };

    /**
     * Two-finger mode: onMouseDown on entry, drag deltas while moving, and onMouseUp on exit.
     */
    private IStatusHandler mTwoFingersHandler = new IStatusHandler() {
        Point mPrePt = new Point();
        Point mCurPt = new Point();

        @Override
        public void onDown() {
            super.onDown();

            mCursorImg.clearAnimation();
            mCursorImg.setImageResource(R.drawable.rc_touch_cursor_dimed);
            mCursorImg.setVisibility(VISIBLE);

            getEventPt(mCurMotionEvt, mPrePt);
            // Recording the count lets onMove skip the delta when a finger is added or lifted.
            mPreCnt = mCurMotionEvt.getPointerCount();
            showPointer(mPrePt);
            mMouseEventListener.onMouseDown();
        }

        int mPreCnt;

        @Override
        public void onMove() {
            super.onMove();

            getEventPt(mCurMotionEvt, mCurPt);

            showPointer(mCurPt);
            // the center jumps when the pointer count changes, so that step sends no delta
            if (mCurMotionEvt.getPointerCount() == mPreCnt) {
                mMouseEventListener.onMouseMove(mCurPt.x - mPrePt.x, mCurPt.y - mPrePt.y);
            }
            mPreCnt = mCurMotionEvt.getPointerCount();

            mPrePt.x = mCurPt.x;
            mPrePt.y = mCurPt.y;
        }

        @Override
        public void onQuit(boolean opCmplt) {
            super.onQuit(opCmplt);

            mCursorImg.setVisibility(GONE);
            if (opCmplt) {
                mCursorImg.startAnimation(mDisapperAnim);
            }
            // Called whether or not the gesture completed, pairing every onMouseDown.
            mMouseEventListener.onMouseUp();
        }

        private void showPointer(Point pt) {
            mLayoutPt = pt;

            requestLayout();
        }
    };

    /**
     * Base behavior shared by both modes: dims the wheel on entry and restores it only on
     * completion.
     */
    private class IStatusHandler {
        // dim the wheel while touching, restore it once the gesture is complete
        public void onDown() {
            // 119 out of 255 gives roughly half opacity while a finger is down.
            mWheelView.setViewAlpha(119);
        }

        public void onMove() {
        }

        public void onQuit(boolean opCmplt) {
            if (opCmplt) {
                mWheelView.setViewAlpha(255);
            }
        }
    }
}
