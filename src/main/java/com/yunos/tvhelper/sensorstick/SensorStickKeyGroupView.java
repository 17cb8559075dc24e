/*
 * Treats a group of child ImageViews as one touch surface, so a finger sliding across it presses
 * and releases keys as it enters and leaves each child. initKeyPairs binds child views to key
 * values. Each layout that changes the group's bounds stores every child's rectangle in this
 * group's coordinates, and the touch listener hit-tests each point against those rectangles.
 * processTouchedKey keeps at most one key held, tracked by mPrevTouchedPos, and turns each change
 * into a pressed or empty image state plus key_up and key_down callbacks.
 */
package com.yunos.tvhelper.sensorstick;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickEventType;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyEvent;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyListener;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyPair;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyValue;

public class SensorStickKeyGroupView extends LinearLayout {

    private static final int[] IMG_STATE_PRESSED = {
            android.R.attr.state_pressed
    };
    private static final int[] IMG_STATE_EMPTY = new int[0];

    public SensorStickKeyGroupView(Context context) {
        super(context);
        constructor();
    }

    public SensorStickKeyGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SensorStickKeyGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        setOnTouchListener(mTouchListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Rectangles are recomputed only when this group's own bounds change, and this loop reads
        // mChildKeys, so initKeyPairs has to run before the layout that first reports a change.
        if (changed) {
            for (int i = 0; i < mChildKeys.length; i++) {
                mPoint.x = 0;
                mPoint.y = 0;

                // Each child's origin (0, 0) is converted through ViewUtil into this group's
                // coordinates; adding the child's size gives its hit rectangle, e.g. a 60×60 child
                // whose origin maps to (120, 10) gets Rect(120, 10, 180, 70).
                Point convertedPt = ViewUtil.convertViewCoordinate_up(mPoint, mChildKeys[i].mView, this);
                mChildKeys[i].mRect.left = convertedPt.x;
                mChildKeys[i].mRect.top = convertedPt.y;
                mChildKeys[i].mRect.right = convertedPt.x + mChildKeys[i].mView.getWidth();
                mChildKeys[i].mRect.bottom = convertedPt.y + mChildKeys[i].mView.getHeight();
            }
        }
    }

    /**
     * Callable once, with a non-empty array; each mKeyId has to name an ImageView under this
     * group, and array order becomes the index order used by findTouchedKey.
     */
    public void initKeyPairs(SensorStickKeyPair[] keyPairs) {
        AssertEx.logic(null != keyPairs
                && keyPairs.length > 0);
        AssertEx.logic(null == mChildKeys);
        mChildKeys = new ChildKeyInfo[keyPairs.length];

        for (int i = 0; i < mChildKeys.length; i++) {
            mChildKeys[i] = new ChildKeyInfo();
            mChildKeys[i].mView = (ImageView) findViewById(keyPairs[i].mKeyId);
            AssertEx.logic(null != mChildKeys[i].mView);
            mChildKeys[i].mKeyValue = keyPairs[i].mKeyValue;
            mChildKeys[i].mRect = new Rect();
        }
    }

    public void setSensorStickKeyListener(SensorStickKeyListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated call", null == mKeyListener);
        mKeyListener = listener;
    }

    // @return index of mChildKeys which was touched, -1 if not found.
    private int findTouchedKey(Point pt) {
        AssertEx.logic(null != pt);
        int i;

        // When rectangles overlap, the first in array order wins. Rect.contains excludes the right
        // and bottom edges, so in the example above x = 180 falls outside.
        for (i = 0; i < mChildKeys.length; i++) {
            if (mChildKeys[i].mRect.contains(pt.x, pt.y)) {
                break;
            }
        }
        AssertEx.logic(i <= mChildKeys.length);

        return i < mChildKeys.length ? i : -1;
    }

    private void processTouchedKey(int pos) {
        // Only changes act: going from key 0 to key 2 sends key_up for 0, then key_down for 2;
        // going to -1 only releases; staying on the same key sends nothing.
        if (mPrevTouchedPos != pos) {
            if (mPrevTouchedPos >= 0) {
                processKeyUp(mPrevTouchedPos);
            }

            if (pos >= 0) {
                processKeyDown(pos);
            }

            mPrevTouchedPos = pos;
        }
    }

    private void processKeyDown(int pos) {
        AssertEx.logic(pos >= 0);
        // Passing false sets exactly this state instead of merging it with the view's own drawable
        // state.
        mChildKeys[pos].mView.setImageState(IMG_STATE_PRESSED, false);

        if (null != mKeyListener) {
            mKeyEvent.mEventType = SensorStickEventType.key_down;
            mKeyEvent.mKeyVal = mChildKeys[pos].mKeyValue;
            // mKeyEvent is reused for every callback from this group, so a listener must copy what
            // it needs before returning.
            mKeyListener.onSensorStickButtonEvent(mKeyEvent);
        }
    }

    private void processKeyUp(int pos) {
        AssertEx.logic(pos >= 0);
        mChildKeys[pos].mView.setImageState(IMG_STATE_EMPTY, false);

        if (null != mKeyListener) {
            mKeyEvent.mEventType = SensorStickEventType.key_up;
            mKeyEvent.mKeyVal = mChildKeys[pos].mKeyValue;
            mKeyListener.onSensorStickButtonEvent(mKeyEvent);
        }
    }

    private ChildKeyInfo[] mChildKeys;
    private int mPrevTouchedPos = -1;
    private SensorStickKeyListener mKeyListener;
    private Point mPoint = new Point();
    private SensorStickKeyEvent mKeyEvent = new SensorStickKeyEvent();

    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AssertEx.logic(SensorStickKeyGroupView.this == v);
            boolean bHandled = true;
            int act = event.getAction();

            // Coordinates are truncated to ints and share the space of the stored rectangles,
            // since the listener sits on this group.
            mPoint.x = (int) event.getX();
            mPoint.y = (int) event.getY();
            int pos = findTouchedKey(mPoint);

            if (MotionEvent.ACTION_DOWN == act) {
                // A DOWN that lands on no key returns false, which leaves the event to the view's
                // own onTouchEvent and presses nothing.
                if (pos < 0) {
                    bHandled = false;
                }
            } else if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
                // UP and CANCEL release whatever key is held, wherever the finger is. MOVE and other actions
                // follow the finger's position.
                pos = -1;
            }

            if (bHandled) {
                processTouchedKey(pos);
            }

            return bHandled;
        }
    };

    /**
     * Per-key record: the child view, the key it reports and its hit rectangle in group
     * coordinates, filled by initKeyPairs and onLayout.
     */
    private class ChildKeyInfo {

        public ImageView mView;
        public SensorStickKeyValue mKeyValue;
        public Rect mRect;
    }
}
