/*
 * Called by EventBus.deliver on the thread the subscription's mode selects.
 */
package com.youku.raptor.foundation.eventBus.interfaces;

/**
 * Receives the events of the types it subscribed to.
 */
public interface ISubscriber {
    void onEvent(Event event);
}
