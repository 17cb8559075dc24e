/*
 * Turns one touch gesture into key calls on a single listener, keyed by getId(). mIsDown marks a
 * press in progress, so each down gets exactly one up whether the press ends by moving out, by
 * lifting or by cancel. release is the one place that clears it.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.rc.main.RcCommon;

/**
 * A pressable key area of the remote control. A touch that starts on it reports key down; lifting
 * the finger reports key up, followed by a click when the finger was still on the key; a touch that
 * leaves the key or is cancelled reports key up only. Events carry the view's id.
 */
public class RcKeyContainer extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Set once; while it is null, touches only change the pressed state.
     */
    private RcCommon.IRcKeyEventListener mKeyListener;
    private boolean mIsDown;

    public RcKeyContainer(Context context) {
        super(context);
    }

    public RcKeyContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcKeyContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A second call fails the assertion, so the listener cannot be replaced.
     */
    public void setKeyEventListener(RcCommon.IRcKeyEventListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic(null == mKeyListener);
        mKeyListener = listener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Returning false leaves a disabled key's touches unhandled.
        if (!isEnabled()) {
            return false;
        }

        // Coordinates are local, so the key spans 0 up to width and height, exclusive; on a
        // 100x100 key, x = 100 is already outside.
        boolean inside = event.getX() >= 0 && event.getY() >= 0
                && event.getX() < getWidth() && event.getY() < getHeight();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDown = true;
                setPressed(true);
                if (null != mKeyListener) {
                    mKeyListener.onKeyDown(getId());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the key ends the press without a click; the later up is ignored because
                // mIsDown is then false.
                if (mIsDown && !inside) {
                    release(false);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mIsDown) {
                    release(inside);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mIsDown) {
                    release(false);
                }
                break;

            default:
                break;
        }

        // Returns true for all actions, so the view keeps getting the gesture after ACTION_DOWN.
        return true;
    }

    private void release(boolean click) {
        mIsDown = false;
        setPressed(false);
        if (null != mKeyListener) {
            mKeyListener.onKeyUp(getId());
            if (click) {
                mKeyListener.onKeyClick(getId());
            }
        }
    }
}
