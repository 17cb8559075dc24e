/*
 * Wraps an EventBus so callers can post, delay, cancel and subscribe to events by string type,
 * with one lazily created shared instance available from getGlobalInstance. Immediate posts go
 * straight to the bus, either plain or sticky. Delayed posts become WeakHandler messages keyed by
 * the event type's hash code, and handleMessage forwards each to the bus when it fires. cancelPost
 * drops pending delayed messages with that key. Subscribe takes an int thread code, which
 * convertThreadMode maps to a ThreadMode.
 */
package com.youku.raptor.framework.event;

import android.os.Message;
import android.text.TextUtils;

import com.youku.raptor.foundation.eventBus.impl.EventBus;
import com.youku.raptor.foundation.eventBus.impl.ThreadMode;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.event.interfaces.IEventKit;
import com.youku.raptor.framework.handler.WeakHandler;

public class EventKit implements IEventKit, WeakHandler.IHandleMessage {
    private static final String TAG = "EventKit";

    /**
     * Created on the first getGlobalInstance call; the default constructor can still make separate
     * instances.
     */
    private static EventKit mGlobalInstance = null;
    
    /********************************************/
    /****************** FIELD *******************/
    /********************************************/

    private EventBus mEventBus = new EventBus();
    /**
     * Holds delayed events until they are due; this object receives them through handleMessage.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    
    /********************************************/
    /****************** METHOD ******************/
    /********************************************/

    public static EventKit getGlobalInstance() {
        if (mGlobalInstance == null) {
            synchronized (EventKit.class) {
                // Rechecked under the class lock so that concurrent first calls create only one
                // instance.
                if (mGlobalInstance == null) {
                    mGlobalInstance = new EventKit();
                }
            }
        }
        return mGlobalInstance;
    }
    
    @Override
    public void post(Event event, boolean nonSticky) {
        if (event == null
                || !event.isValid()) {
            Log.w(TAG, "Fail to post invalid event: " + event);
            return;
        }
        // True uses a plain post; false uses postSticky for subscribers that register with
        // fetchSticky.
        if (nonSticky) {
            mEventBus.post(event);
        } else {
            mEventBus.postSticky(event);
        }
    }

    @Override
    public void postDelay(Event event, long delay, boolean nonSticky) {
        if (event == null
                || !event.isValid()) {
            Log.w(TAG, "Fail to postDelay invalid event: " + event);
            return;
        }
        // A zero or negative delay posts at once.
        if (delay <= 0L) {
            post(event, nonSticky);
        } else {
            // The message key is the type's hash code, so cancelPost(type) removes every pending
            // delayed event of that type, and also any other type with the same hash code.
            int what = event.eventType.hashCode();
            mHandler.sendMessage(what, event, delay);
        }
    }

    @Override
    public void cancelPost(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            Log.w(TAG, "Fail to cancel invalid event type: " + eventType);
            return;
        }
        
        // Only pending delayed messages are removed; events already handed to the bus are
        // unaffected.
        int what = eventType.hashCode();
        mHandler.removeMessages(what);
    }

    @Override
    public void subscribe(ISubscriber target, String[] eventTypes, int useCallerThread,
                          boolean fetchSticky, int priority) {
        if (eventTypes == null
                || eventTypes.length == 0) {
            Log.w(TAG, "Fail to subscribe with empty eventTypes");
            return;
        }
        // Each type is registered separately with the same subscriber, thread mode and priority.
        for (String type : eventTypes) {
            if (fetchSticky) {
                mEventBus.registerSticky(target, type, convertThreadMode(useCallerThread), priority);
            } else {
                mEventBus.register(target, type, convertThreadMode(useCallerThread), priority);
            }
        }
    }

    @Override
    public void unsubscribe(ISubscriber subscriber, String[] eventTypes) {
        if (eventTypes == null
                || eventTypes.length == 0) {
            Log.w(TAG, "Fail to subscribe with empty eventTypes");
            return;
        }
        for (String type : eventTypes) {
            mEventBus.unregister(subscriber, type);
        }
    }

    @Override
    public void unsubscribeAll(ISubscriber subscriber) {
        mEventBus.unregister(subscriber);
    }

    /**
     * 1 maps to MainThread and 2 to Async; any other value, for example 0, maps to PostThread.
     */
    private ThreadMode convertThreadMode(int method) {
        ThreadMode mode = ThreadMode.PostThread;
        if (method == 1) {
            mode = ThreadMode.MainThread;
        } else if (method == 2) {
            mode = ThreadMode.Async;
        }
        return mode;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // postDelay stores the event in obj, and messages carrying anything else are ignored.
        if (msg.obj instanceof Event) {
            mEventBus.post((Event)msg.obj);
        }
    }

}
