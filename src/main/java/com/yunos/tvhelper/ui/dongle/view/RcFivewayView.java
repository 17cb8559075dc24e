/*
 * Narrows the remote-control pad's three key callbacks to down and up. adapt wraps the dongle
 * listener in an RcCommon listener and is package-private so RcFivewayImg can share it.
 */
package com.yunos.tvhelper.ui.dongle.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tvhelper.ui.rc.main.RcCommon;

/**
 * The remote control's five-way pad as the dongle pages use it: only key down and key up are
 * reported (the way's attribute id, as in the remote control).
 */
public class RcFivewayView extends com.yunos.tvhelper.ui.rc.main.view.RcFivewayView {

    /**
     * Receives the pressed view's id as keyCode, not an Android KeyEvent code.
     */
    public interface IRcKeyEventListener {
        void onKeyDown(int keyCode);

        void onKeyUp(int keyCode);
    }

    public RcFivewayView(Context context) {
        super(context);
    }

    public RcFivewayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcFivewayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyEventListener(IRcKeyEventListener listener) {
        setKeyEventListener(adapt(listener));
    }

    /**
     * The wrapper forwards each call to the listener captured here, so the listener must be set
     * before any key is pressed.
     */
    static RcCommon.IRcKeyEventListener adapt(final IRcKeyEventListener listener) {
        return new RcCommon.IRcKeyEventListener() {
            @Override
            public void onKeyDown(int viewId) {
                listener.onKeyDown(viewId);
            }

            @Override
            public void onKeyUp(int viewId) {
                listener.onKeyUp(viewId);
            }

            // Clicks are swallowed: a tap reaches the dongle listener only as its down and up
            // calls.
            @Override
            public void onKeyClick(int viewId) {
            }
        };
    }
}
