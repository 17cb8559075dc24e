/*
 * Makes one image view act as a single joystick key. A touch down shows the pressed state and
 * sends key_down, lifting or cancelling clears it and sends key_up, and move events change
 * nothing. The key value comes from setKeyValue and is kept in the one event object reused for
 * every call.
 */
package com.yunos.tvhelper.joystick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEvent;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEventType;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyListener;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyValue;

public class JoystickSingleKeyView extends ImageView {

    public JoystickSingleKeyView(Context ctx) {
        super(ctx);
        constructor();
    }

    public JoystickSingleKeyView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        constructor();
    }

    public JoystickSingleKeyView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // Not clickable; presses are handled only by the touch listener.
        setClickable(false);
        setOnTouchListener(mTouchListener);
    }

    /**
     * Stored straight into the reused event; until this is called, events carry a null key value.
     */
    public void setKeyValue(JoystickKeyValue emKeyVal) {
        mKeyEvent.mKeyVal = emKeyVal;
    }

    /**
     * Callable once; without a listener, touches still change the pressed image.
     */
    public void setJoystickKeyListener(JoystickKeyListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated call", mKeyListener == null);

        mKeyListener = listener;
    }

    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AssertEx.logic(v == JoystickSingleKeyView.this);

            // Staying null means the action was not down, up or cancel, so nothing is shown or
            // sent.
            int[] newState = null;

            final int act = event.getAction();
            if (act == MotionEvent.ACTION_DOWN) {
                newState = IMG_STATE_PRESSED;
                mKeyEvent.mEventType = JoystickKeyEventType.key_down;
            } else if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
                newState = IMG_STATE_EMPTY;
                mKeyEvent.mEventType = JoystickKeyEventType.key_up;
            }

            if (newState != null) {
                setImageState(newState, false);

                if (mKeyListener != null) {
                    mKeyListener.onJoystickButtonEvent(mKeyEvent);
                }
            }

            // Returning true on down keeps the rest of the gesture, including the up, coming to
            // this view.
            return true;
        }
    };

    private static final int[] IMG_STATE_PRESSED = {
        android.R.attr.state_pressed
    };
    private static final int[] IMG_STATE_EMPTY = {};

    private JoystickKeyListener mKeyListener;
    private JoystickKeyEvent mKeyEvent = new JoystickKeyEvent();
}
