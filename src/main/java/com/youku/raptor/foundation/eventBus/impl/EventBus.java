/*
 * Keeps a list of subscriptions per event type, sorted by descending priority, and the last sticky
 * event per type, all guarded by the bus's own lock. register and unregister edit those lists.
 * post copies the list for the event's type under the lock, then calls deliver for each entry
 * outside it. deliver runs the subscriber inline, on the main thread through a lazily made
 * Handler, or on a shared pool, as the subscription's mode says. registerSticky registers first
 * and then replays the stored sticky event to the new subscriber alone.
 */
package com.youku.raptor.foundation.eventBus.impl;

import android.os.Handler;
import android.os.Looper;

import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers events by type to subscribers, higher priority first, each on its chosen thread. The
 * last sticky event of each type is kept and handed to later sticky registrations.
 */
public class EventBus {
    /**
     * One pool for every bus; a cached pool starts threads as needed, so Async deliveries of one
     * post may run at once and in any order.
     */
    private static final ExecutorService sAsync = Executors.newCachedThreadPool();

    /**
     * The fields are final, so the copy of a list taken in post can be read without the lock.
     */
    private static class Subscription {
        final ISubscriber subscriber;
        final ThreadMode mode;
        final int priority;

        Subscription(ISubscriber subscriber, ThreadMode mode, int priority) {
            this.subscriber = subscriber;
            this.mode = mode;
            this.priority = priority;
        }
    }

    /**
     * Each list holds a subscriber at most once, compared by identity, and stays sorted by
     * descending priority.
     */
    private final Map<String, List<Subscription>> mSubscriptions = new HashMap<String, List<Subscription>>();
    /**
     * Only postSticky writes here, one event per type, each replacing the previous one.
     */
    private final Map<String, Event> mStickyEvents = new HashMap<String, Event>();
    private Handler mMainHandler;

    public void register(ISubscriber subscriber, String eventType, ThreadMode mode, int priority) {
        if (subscriber == null || eventType == null) {
            return;
        }
        synchronized (this) {
            List<Subscription> list = mSubscriptions.get(eventType);
            if (list == null) {
                list = new ArrayList<Subscription>();
                mSubscriptions.put(eventType, list);
            }
            // Registering the same object again keeps its first mode and priority, even if this
            // call passes different ones.
            for (Subscription s : list) {
                if (s.subscriber == subscriber) {
                    return;
                }
            }
            list.add(new Subscription(subscriber, mode == null ? ThreadMode.PostThread : mode, priority));
            // Collections.sort is stable, so equal priorities keep registration order: registering
            // at priority 5, then 10, then 5 again gives 10, first 5, second 5.
            Collections.sort(list, new Comparator<Subscription>() {
                @Override
                public int compare(Subscription a, Subscription b) {
                    return b.priority - a.priority;
                }
            });
        }
    }

    public void registerSticky(ISubscriber subscriber, String eventType, ThreadMode mode, int priority) {
        // If the subscriber was already registered, register returns early, but the sticky event
        // is still replayed with the mode passed here.
        register(subscriber, eventType, mode, priority);
        Event sticky;
        synchronized (this) {
            sticky = mStickyEvents.get(eventType);
        }
        // The sticky event goes only to this subscriber, through a throwaway Subscription, not to
        // the others of its type.
        if (sticky != null && subscriber != null) {
            deliver(new Subscription(subscriber, mode == null ? ThreadMode.PostThread : mode, priority), sticky);
        }
    }

    /**
     * Removes by identity; an emptied list stays in the map.
     */
    public synchronized void unregister(ISubscriber subscriber, String eventType) {
        List<Subscription> list = mSubscriptions.get(eventType);
        if (list == null) {
            return;
        }
        for (Iterator<Subscription> it = list.iterator(); it.hasNext(); ) {
            if (it.next().subscriber == subscriber) {
                it.remove();
            }
        }
    }

    public synchronized void unregister(ISubscriber subscriber) {
        // Iterates a copy of the key set; the nested unregister takes the same lock, which the
        // holder may re-enter.
        for (String type : new ArrayList<String>(mSubscriptions.keySet())) {
            unregister(subscriber, type);
        }
    }

    public void post(Event event) {
        if (event == null || event.eventType == null) {
            return;
        }
        List<Subscription> targets;
        synchronized (this) {
            List<Subscription> list = mSubscriptions.get(event.eventType);
            // Because delivery runs on the copy, a subscriber added or removed during delivery
            // affects only the next post, and slow handlers do not hold the lock.
            targets = list == null ? Collections.<Subscription>emptyList() : new ArrayList<Subscription>(list);
        }
        for (Subscription s : targets) {
            deliver(s, event);
        }
    }

    public void postSticky(Event event) {
        if (event == null || event.eventType == null) {
            return;
        }
        synchronized (this) {
            mStickyEvents.put(event.eventType, event);
        }
        post(event);
    }

    public synchronized Event getStickyEvent(String eventType) {
        return mStickyEvents.get(eventType);
    }

    private void deliver(final Subscription s, final Event event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                s.subscriber.onEvent(event);
            }
        };
        // PostThread runs inline on the caller, so an exception from onEvent reaches the poster
        // and skips the remaining subscribers.
        switch (s.mode) {
            case MainThread:
                // MainThread is synchronous when posted from the main thread, but queued to run
                // after post returns when posted from any other thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    call.run();
                } else {
                    synchronized (this) {
                        if (mMainHandler == null) {
                            mMainHandler = new Handler(Looper.getMainLooper());
                        }
                    }
                    mMainHandler.post(call);
                }
                break;
            case Async:
                sAsync.execute(call);
                break;
            default:
                call.run();
        }
    }
}
