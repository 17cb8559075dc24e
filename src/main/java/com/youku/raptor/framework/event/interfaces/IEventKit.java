/*
 * Posts events at once or after a delay, cancels pending posts by type, and manages subscriptions
 * over arrays of event types, with a thread choice, sticky replay and a priority.
 */
package com.youku.raptor.framework.event.interfaces;

import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;

/**
 * Posting and subscribing to events. useCallerThread: 0 the posting thread, 1 the main thread,
 * 2 a background thread.
 */
public interface IEventKit {
    void post(Event event, boolean nonSticky);

    void postDelay(Event event, long delay, boolean nonSticky);

    void cancelPost(String eventType);

    void subscribe(ISubscriber target, String[] eventTypes, int useCallerThread, boolean fetchSticky, int priority);

    void unsubscribe(ISubscriber subscriber, String[] eventTypes);

    void unsubscribeAll(ISubscriber subscriber);
}
