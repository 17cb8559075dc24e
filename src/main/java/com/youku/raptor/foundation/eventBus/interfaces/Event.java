/*
 * A mutable event with a type string and an untyped payload; EventBus routes it by eventType.
 */
package com.youku.raptor.foundation.eventBus.interfaces;

import android.text.TextUtils;

/**
 * An event sent through the event bus: its type names the subscribers it reaches, param carries
 * its data.
 */
public class Event {
    /**
     * Compared with equals against subscription keys; EventBus.post drops an event whose type is
     * null.
     */
    public String eventType;
    public Object param;

    public Event() {
    }

    public Event(String eventType) {
        this(eventType, null);
    }

    public Event(String eventType, Object param) {
        this.eventType = eventType;
        this.param = param;
    }

    /** An event without a type reaches nobody. */
    public boolean isValid() {
        return !TextUtils.isEmpty(eventType);
    }

    @Override
    public String toString() {
        return "Event[" + eventType + "]";
    }
}
