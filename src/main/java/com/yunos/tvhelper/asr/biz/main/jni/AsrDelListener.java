/*
 * Relays speech-recognition callbacks from whatever thread raises them to the thread that owns a
 * Handler, then calls the wrapped user listener there. Each AsrListener method packs its event
 * into a Message and posts it: the event kind goes in arg1 as an enum ordinal, an int value in
 * arg2 and the result in obj. handleMessage unpacks the Message and dispatches it to
 * mUserListener. Both sides take mLocker, so posting and delivery never run at the same time.
 */
package com.yunos.tvhelper.asr.biz.main.jni;

import android.os.Handler;
import android.os.Message;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class AsrDelListener implements AsrListener {

    /**
     * Built during construction with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that calls create, and that thread must have one.
     */
    private ThreadSwitchHandler mThreadSwitchHandler = new ThreadSwitchHandler(this);
    private AsrListener mUserListener;
    private Object mLocker = new Object();

    @Override
    public void onRecognizingResult(int status, RecogResult result) {
        synchronized (mLocker) {
            Message msg = mThreadSwitchHandler.obtainMessage();
            // The event kind travels as its ordinal and handleMessage maps it back through
            // MsgType.values(), so the enum's order is the contract between the two sides.
            msg.arg1 = MsgType.recognizing_result.ordinal();
            msg.arg2 = status;
            msg.obj = result;

            mThreadSwitchHandler.sendMessage(msg);
        }
    }

    @Override
    public void onVoiceVolume(int value) {
        synchronized (mLocker) {
            Message msg = mThreadSwitchHandler.obtainMessage();
            msg.arg1 = MsgType.voice_volume.ordinal();
            msg.arg2 = value;

            mThreadSwitchHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStartRecording() {
        synchronized (mLocker) {
            Message msg = mThreadSwitchHandler.obtainMessage();
            msg.arg1 = MsgType.start_recording.ordinal();

            mThreadSwitchHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStopRecording() {
        synchronized (mLocker) {
            Message msg = mThreadSwitchHandler.obtainMessage();
            msg.arg1 = MsgType.stop_recording.ordinal();

            mThreadSwitchHandler.sendMessage(msg);
        }
    }

    private enum MsgType {
        recognizing_result,
        voice_volume,
        start_recording,
        stop_recording
    }

    // Forwards the listener callbacks to the user listener on the handler's thread
    private static class ThreadSwitchHandler extends Handler {

        private String tag() {
            return LogEx.tag(this);
        }

        private AsrDelListener mThis;

        public ThreadSwitchHandler(AsrDelListener me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MsgType type = MsgType.values()[msg.arg1];

            // Any exception thrown by the user listener is caught and printed, so one failing
            // callback does not stop later messages from being handled.
            try {
                synchronized (mThis.mLocker) {
                    if (MsgType.recognizing_result == type) {
                        mThis.mUserListener.onRecognizingResult(msg.arg2, (RecogResult) msg.obj);
                    } else if (MsgType.voice_volume == type) {
                        mThis.mUserListener.onVoiceVolume(msg.arg2);
                    } else if (MsgType.start_recording == type) {
                        mThis.mUserListener.onStartRecording();
                    } else if (MsgType.stop_recording == type) {
                        mThis.mUserListener.onStopRecording();
                    } else {
                        LogEx.e(tag(), "invalid msg type");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is the only way to build an instance, since the constructor is private; a null listener
     * yields null rather than a wrapper, so callers must check the result.
     */
    public static AsrDelListener create(AsrListener listener) {
        if (listener == null) {
            return null;
        }
        AsrDelListener delListener = new AsrDelListener();
        delListener.mUserListener = listener;
        return delListener;
    }

    private AsrDelListener() {
    }
}
