/*
 * Treats a group of child image views as joystick keys and turns touches on the whole group into
 * key down and up events. initKeyPairs binds each key value to a child by view ID. It has to run
 * before the first changed layout and the first touch, because onLayout caches each child's bounds
 * in group coordinates and the touch listener hit-tests those cached rects. One finger can slide
 * between keys: processTouchedKey tracks the held key index, releases the old key before pressing
 * the new one, and shows the pressed state on the child image.
 */
package com.yunos.tvhelper.joystick;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEvent;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEventType;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyListener;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyPair;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyValue;

public class JoystickKeyGroupView extends FrameLayout {

    public JoystickKeyGroupView(Context ctx) {
        super(ctx);
        constructor();
    }

    public JoystickKeyGroupView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        constructor();
    }

    public JoystickKeyGroupView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // One listener on the group handles every key, so a finger sliding across children is seen
        // as one gesture.
        setOnTouchListener(mTouchListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // cache view rect
        if (changed) {
            for (int i = 0; i < mChildKeys.length; i++) {
                mPoint.x = 0;
                mPoint.y = 0;
                final Point convertedPt = ViewUtil.convertViewCoordinate_up(mPoint, mChildKeys[i].mView, this);
                mChildKeys[i].mRect.left = convertedPt.x;
                mChildKeys[i].mRect.top = convertedPt.y;
                mChildKeys[i].mRect.right = convertedPt.x + mChildKeys[i].mView.getWidth();
                mChildKeys[i].mRect.bottom = convertedPt.y + mChildKeys[i].mView.getHeight();
            }
        }
    }

    /**
     * Callable once, and each key ID must name a child view. The order of keyPairs becomes the
     * index used by findTouchedKey and mPrevTouchedPos.
     */
    public void initKeyPairs(JoystickKeyPair[] keyPairs) {
        AssertEx.logic(keyPairs != null && keyPairs.length > 0);
        AssertEx.logic(mChildKeys == null);
        mChildKeys = new ChildKeyInfo[keyPairs.length];
        for (int i = 0; i < mChildKeys.length; i++) {
            mChildKeys[i] = new ChildKeyInfo();

            mChildKeys[i].mView = (ImageView) findViewById(keyPairs[i].mKeyId);
            AssertEx.logic(mChildKeys[i].mView != null);

            mChildKeys[i].mKeyValue = keyPairs[i].mKeyValue;
            mChildKeys[i].mRect = new Rect();
        }
    }

    public void setJoystickKeyListener(JoystickKeyListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated call", mKeyListener == null);

        mKeyListener = listener;
    }

    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AssertEx.logic(JoystickKeyGroupView.this == v);

            boolean bHandled = true;

            final int act = event.getAction();

            mPoint.x = (int) event.getX();
            mPoint.y = (int) event.getY();
            // For a move, pos is the key under the finger or -1 in a gap, so sliding off a key
            // releases it.
            int pos = findTouchedKey(mPoint);

            if (act == MotionEvent.ACTION_DOWN) {
                // A press that starts outside every key returns false, so this view does not take
                // the gesture and no key changes.
                if (pos < 0) {
                    bHandled = false;
                }

            } else if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
                // Up or cancel releases the held key wherever the finger is.
                pos = -1;
            }

            if (bHandled) {
                processTouchedKey(pos);
            }

            return bHandled;
        }
    };

    /**
     * Scans keys in order and returns the first whose rect holds the point, or -1. Rect.contains
     * includes left and top but excludes right and bottom, so a point on a shared edge goes to the
     * key to its right or below.
     */
    private int findTouchedKey(Point pt) {
        AssertEx.logic(null != pt);

        int i = 0;
        while (i < mChildKeys.length && !mChildKeys[i].mRect.contains(pt.x, pt.y)) {
            ++i;
        }

        AssertEx.logic(i <= mChildKeys.length);
        if (i >= mChildKeys.length) {
            // not found, so not a key touch/untouch event
            i = -1;
        }

        return i;
    }

    /**
     * mPrevTouchedPos is the held key, or -1 for none. The same index returns early, so moves
     * inside one key send nothing. Going from key 0 to key 2 sends key_up for 0 then key_down for
     * 2, and going to -1 only releases.
     */
    private void processTouchedKey(int pos) {
        if (mPrevTouchedPos == pos) {
            return;
        }

        if (mPrevTouchedPos >= 0) {
            processKeyUp(mPrevTouchedPos);
        }

        if (pos >= 0) {
            processKeyDown(pos);
        }

        mPrevTouchedPos = pos;
    }

    private void processKeyDown(int pos) {
        AssertEx.logic(pos >= 0);

        // The false argument replaces the image's drawable state rather than merging into it, so
        // IMG_STATE_EMPTY later clears the pressed look.
        mChildKeys[pos].mView.setImageState(IMG_STATE_PRESSED, false);

        if (mKeyListener != null) {
            mKeyEvent.mEventType = JoystickKeyEventType.key_down;
            mKeyEvent.mKeyVal = mChildKeys[pos].mKeyValue;
            // mKeyEvent is refilled for each event, so a listener that holds on to it sees later
            // values.
            mKeyListener.onJoystickButtonEvent(mKeyEvent);
        }
    }

    private void processKeyUp(int pos) {
        AssertEx.logic(pos >= 0);

        mChildKeys[pos].mView.setImageState(IMG_STATE_EMPTY, false);

        if (mKeyListener != null) {
            mKeyEvent.mEventType = JoystickKeyEventType.key_up;
            mKeyEvent.mKeyVal = mChildKeys[pos].mKeyValue;
            mKeyListener.onJoystickButtonEvent(mKeyEvent);
        }
    }

    /**
     * mRect is in group coordinates, filled by onLayout, and stays empty until a changed layout
     * runs.
     */
    private class ChildKeyInfo {
        public ImageView mView;
        public JoystickKeyValue mKeyValue;
        public Rect mRect;
    }

    private static final int[] IMG_STATE_PRESSED = {
        android.R.attr.state_pressed
    };
    private static final int[] IMG_STATE_EMPTY = {};

    private JoystickKeyListener mKeyListener;
    private ChildKeyInfo[] mChildKeys;
    private int mPrevTouchedPos = -1;
    private Point mPoint = new Point();
    private JoystickKeyEvent mKeyEvent = new JoystickKeyEvent();
}
