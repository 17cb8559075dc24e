/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.gena.GENASubscription for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.gena;

import org.teleal.cling.model.meta.Service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** An event subscription to a service: its id, the event count and the latest values. */
public class GENASubscription<S extends Service> {
    private final S service;
    private final String subscriptionId;
    /**
     * Starts at -1 and receive adds one per event, so the first event gives 0; Cling keeps this as
     * UnsignedIntegerFourBytes.
     */
    private long currentSequence = -1;
    private Map<String, Object> currentValues = new HashMap<String, Object>();

    public GENASubscription(S service, String subscriptionId) {
        this.service = service;
        this.subscriptionId = subscriptionId;
    }

    public S getService() { return service; }
    public String getSubscriptionId() { return subscriptionId; }

    public synchronized long getCurrentSequence() { return currentSequence; }

    public synchronized Map<String, Object> getCurrentValues() {
        return Collections.unmodifiableMap(currentValues);
    }

    /** Records one event. */
    public synchronized void receive(Map<String, Object> values) {
        currentSequence++;
        currentValues = new HashMap<String, Object>(values);
    }
}
