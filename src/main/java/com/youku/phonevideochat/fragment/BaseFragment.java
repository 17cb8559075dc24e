/*
 * Fragment counterpart of the event-bus wiring. onCreate subscribes to the types named by the
 * subclass's getSubscribeEventTypes, onDestroy unsubscribes all of them, and sendMessage posts to
 * the same global bus. onEvent drops null events and passes the rest to handleMessageFrag as the
 * event type plus its param.
 */
package com.youku.phonevideochat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.framework.event.EventKit;

public abstract class BaseFragment extends Fragment implements ISubscriber {

    public void sendMessage(String eventType, Bundle msg) {
        EventKit.getGlobalInstance().post(new Event(eventType, msg), true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventKit.getGlobalInstance().subscribe(this, this.getSubscribeEventTypes(), 1, true,5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventKit.getGlobalInstance().unsubscribeAll(this);
    }

    @Override
    public void onEvent(Event eventType) {
        if (eventType != null) {
            // The param is cast to Bundle, so any event on a subscribed type must carry a Bundle
            // or null, or this cast throws ClassCastException.
            this.handleMessageFrag(eventType.eventType, (Bundle)eventType.param);
        }
    }

    public abstract void handleMessageFrag(String from, Bundle msg);

    public abstract String[] getSubscribeEventTypes();
}
