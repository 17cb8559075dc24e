/*
 * Stand-in for Youku's kubus event bus (maker's library, not served): posted events reach the
 * subscribers registered for their type, on the posting thread.
 */
package com.youku.kubus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventBus {
    public interface Subscriber {
        void onEvent(Event event);
    }

    private static final EventBus sDefault = new EventBus();
    private final HashMap<String, List<Subscriber>> mSubscribers = new HashMap<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(String type, Subscriber subscriber) {
        List<Subscriber> list = mSubscribers.get(type);
        if (null == list) {
            list = new ArrayList<>();
            mSubscribers.put(type, list);
        }
        list.add(subscriber);
    }

    public synchronized void unregister(String type, Subscriber subscriber) {
        List<Subscriber> list = mSubscribers.get(type);
        if (null != list) {
            list.remove(subscriber);
        }
    }

    public void post(Event event) {
        List<Subscriber> list;
        synchronized (this) {
            List<Subscriber> found = mSubscribers.get(event.type);
            list = null == found ? new ArrayList<Subscriber>() : new ArrayList<>(found);
        }
        for (Subscriber s : list) {
            s.onEvent(event);
        }
    }
}
