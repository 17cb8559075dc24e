/*
 * Holds one event's fields until Analytics.hit merges them into a UT hit. Only eventId is fixed at
 * construction; the other fields can be set at any time.
 */
package com.yunos.tv.yingshi.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One statistics event: its id, the page it happened on, its properties and, for timing events,
 * the time it measured.
 */
public class UTExtraArgs {
    private final String eventId;
    public String pageName;
    public Map<String, String> prop;
    /**
     * Sent as a duration only when greater than zero; 0 means the event is untimed.
     */
    public long milliSec;

    public UTExtraArgs(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /** Copies the given properties (null values are skipped). */
    public void setProp(Map<String, String> values) {
        // Merges instead of replacing: earlier keys stay unless overwritten, and a null argument
        // still leaves an empty map. Null keys are skipped as well as null values.
        if (prop == null) {
            prop = new HashMap<String, String>();
        }
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    prop.put(e.getKey(), e.getValue());
                }
            }
        }
    }
}
