/*
 * Remote-control keypad zone that hosts a five-way pad and turns its status changes into key
 * sends. Each press is posted to KeyRepeatHandler, which sends the key and, while the status asks
 * for repeat, reposts itself every 200 ms. A new status or closeObj removes pending repeats, so
 * only the latest press keeps firing.
 */
package com.yunos.tvhelper.remotecontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

public class OpZone_KeyPadView extends OpZoneView {

    private String tag() {
        return LogEx.tag(this);
    }

    public OpZone_KeyPadView(Context ctx) {
        super(ctx);
        constructor();
    }

    public OpZone_KeyPadView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        constructor();
    }

    public OpZone_KeyPadView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        constructor();
    }

    /**
     * Runs after OpZoneView's own private initializer, because the superclass constructor finishes
     * first.
     */
    private void constructor() {
        mKeyRepeatHandler = new KeyRepeatHandler(this);
    }

    @Override
    public void closeObj() {
        LogEx.i(tag(), "hit");

        // Pending repeats are cleared first, so no key keeps firing after the view is released.
        mKeyRepeatHandler.removeMessages(KEY_REPEAT_HANDLER_WHAT);
        mFiveWayView.closeObj();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ViewGroup topContainer = (ViewGroup) findViewById(R.id.rc_opzone_topcontainer);
        LayoutInflater.from(getContext()).inflate(R.layout.rc_keypad_5way, topContainer);

        // rc_fiveway exists only after rc_keypad_5way has been inflated into the top container
        // above.
        mFiveWayView = (RcFiveWayView) findViewById(R.id.rc_fiveway);
        mFiveWayView.setStatusListener(mFwwListener);
    }

    @Override
    public void handleScreenOn() {

    }

    @Override
    public void handleScreenOff() {
        mFiveWayView.handleScreenOff();
    }

    private RcFiveWayView mFiveWayView;

    private RcFiveWayView.IFiveWayStatusListener mFwwListener = new RcFiveWayView.IFiveWayStatusListener() {

        @Override
        public void onStatusChanged(RcCommon.FwwStatus emFwwStat) {
            // Each status change cancels the previous key's repeat loop before anything new is
            // queued.
            mKeyRepeatHandler.removeMessages(KEY_REPEAT_HANDLER_WHAT);

            // A key code of 0 or less only stops the repeating and sends nothing.
            if (emFwwStat.mKeyCode > 0) {
                KeyRepeatHandlerData data = new KeyRepeatHandlerData();
                data.emFwwStat = emFwwStat;

                Message msg = mKeyRepeatHandler.obtainMessage(KEY_REPEAT_HANDLER_WHAT, data);
                msg.sendToTarget();
            }
        }

    };

    static final int KEY_REPEAT_HANDLER_WHAT = 1;
    private Handler mKeyRepeatHandler;

    private static class KeyRepeatHandlerData {
        public RcCommon.FwwStatus emFwwStat;
    }

    private static class KeyRepeatHandler extends Handler {

        public KeyRepeatHandler(OpZone_KeyPadView me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            KeyRepeatHandlerData data = (KeyRepeatHandlerData) msg.obj;
            RcCommon.sendKeyOp(data.emFwwStat.mKeyCode);

            // resend the same key while it is held down
            if (data.emFwwStat.mNeedRepeat) {
                Message newMsg = obtainMessage();
                // copyFrom carries over the same data object, so every repeat sends the key code
                // of the original press.
                newMsg.copyFrom(msg);
                // The loop runs until removeMessages in onStatusChanged or closeObj ends it.
                sendMessageDelayed(newMsg, 200);
            }
        }

        private OpZone_KeyPadView mThis;

    }

}
