/*
 * A Handler that forwards each message to an IHandleMessage it holds only weakly, logging and
 * dropping messages once that target has been collected. Helper sendMessage overloads take a
 * Message from the pool, fill its fields and queue it.
 */
package com.youku.raptor.framework.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youku.raptor.foundation.utils.Log;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private static final String TAG = "WeakHandler";
    
    public static interface IHandleMessage {
        void handleMessage(Message msg);
    }
    
    WeakReference<IHandleMessage> mThisWRef;
    
    /**
     * Binds to the Looper of the constructing thread, as Handler's no-argument constructor does.
     */
    public WeakHandler(IHandleMessage thisWRef) {
        mThisWRef = new WeakReference<WeakHandler.IHandleMessage>(thisWRef);
    }
    
    public WeakHandler(Looper Looper, IHandleMessage thisWRef) {
        super(Looper);
        mThisWRef = new WeakReference<WeakHandler.IHandleMessage>(thisWRef);
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg == null) return;
        
        IHandleMessage    thisRef = mThisWRef.get();
        if(thisRef == null) {
            Log.w(TAG, "handleMessage, WRef is null");
            return;
        }
        
        thisRef.handleMessage(msg);
    }
    
    public boolean sendMessage(int what, Object obj, long delayMillis) {
        // arg1 and arg2 are sent as 0.
        return sendMessage(what, 0, 0, obj, delayMillis);
    }
    
    public boolean sendMessage(int what, int arg1, int arg2, Object obj, long delayMillis) {
        Message msg = this.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        // Always goes through sendMessageDelayed; Handler treats a delay of 0 or less as
        // immediate.
        return sendMessageDelayed(msg, delayMillis);
    }
}
