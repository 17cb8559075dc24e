/*
 * Makes one ImageView act as a single key. DOWN shows the pressed image and sends key_down; UP or
 * CANCEL restores the empty state and sends key_up, all to one listener. The key value is set with
 * setKeyValue and kept in the one reusable event object, whose type alone changes per touch.
 */
package com.yunos.tvhelper.sensorstick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickEventType;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyEvent;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyListener;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyValue;

public class SensorStickSingleKeyView extends ImageView {

    private static final int[] IMG_STATE_PRESSED = {
            android.R.attr.state_pressed
    };
    private static final int[] IMG_STATE_EMPTY = new int[0];

    public SensorStickSingleKeyView(Context context) {
        super(context);
        constructor();
    }

    public SensorStickSingleKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public SensorStickSingleKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // The listener returns true for every event, so the view's own onTouchEvent never runs and
        // this view keeps the whole gesture after DOWN.
        setClickable(false);
        setOnTouchListener(mTouchListener);
    }

    /**
     * Writes straight into the reused event. Call it before the first touch, or callbacks carry a
     * null key value; changing it between DOWN and UP makes the release report a different key
     * from the press.
     */
    public void setKeyValue(SensorStickKeyValue emKeyVal) {
        mKeyEvent.mKeyVal = emKeyVal;
    }

    public void setSensorStickKeyListener(SensorStickKeyListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated call", null == mKeyListener);
        mKeyListener = listener;
    }

    private SensorStickKeyListener mKeyListener;
    private SensorStickKeyEvent mKeyEvent = new SensorStickKeyEvent();

    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AssertEx.logic(v == SensorStickSingleKeyView.this);
            int[] newState = null;
            int act = event.getAction();

            // Only DOWN, UP and CANCEL change the image and send an event; MOVE and other actions
            // are ignored.
            if (MotionEvent.ACTION_DOWN == act) {
                newState = IMG_STATE_PRESSED;
                mKeyEvent.mEventType = SensorStickEventType.key_down;
            } else if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
                newState = IMG_STATE_EMPTY;
                mKeyEvent.mEventType = SensorStickEventType.key_up;
            }

            if (null != newState) {
                setImageState(newState, false);

                if (null != mKeyListener) {
                    // The listener gets the same event object each time, so a kept reference sees
                    // later changes.
                    mKeyListener.onSensorStickButtonEvent(mKeyEvent);
                }
            }

            return true;
        }
    };
}
