/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.controlpoint.SubscriptionCallback for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

import java.util.Map;

/**
 * Subscribes to the events of a service; the device sends each state change as an event until
 * end() is called.
 */
public abstract class SubscriptionCallback implements Runnable {
    /** Where a service sends its events: the device behind it keeps its subscribers. */
    public interface Source {
        GENASubscription subscribe(SubscriptionCallback callback);

        void unsubscribe(SubscriptionCallback callback);
    }

    protected final Service service;
    protected final Integer requestedDurationSeconds;
    protected ControlPoint controlPoint;
    private GENASubscription subscription;

    protected SubscriptionCallback(Service service) {
        this(service, 1800);
    }

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public Service getService() { return service; }
    public synchronized GENASubscription getSubscription() { return subscription; }
    public void setControlPoint(ControlPoint controlPoint) { this.controlPoint = controlPoint; }

    @Override
    public void run() {
        // This subscribes in process through the device when it implements Source, and sends no
        // GENA SUBSCRIBE as Cling does. The requested duration is never used, so nothing renews or
        // expires.
        Source source = (service != null && service.getDevice() instanceof Source) ? (Source) service.getDevice() : null;
        if (source == null) {
            failed(null, new UpnpResponse(412, "Precondition Failed"), null, "service sends no events");
            return;
        }
        GENASubscription sub = source.subscribe(this);
        synchronized (this) {
            subscription = sub;
        }
        established(sub);
    }

    /** One event from the device. */
    @SuppressWarnings("unchecked")
    public void deliver(Map<String, Object> values) {
        GENASubscription sub = getSubscription();
        if (sub != null) {
            // Events are taken as they come with no sequence check, so eventsMissed is never
            // called here, unlike Cling.
            sub.receive(values);
            eventReceived(sub);
        }
    }

    public synchronized void end() {
        if (subscription != null && service.getDevice() instanceof Source) {
            ((Source) service.getDevice()).unsubscribe(this);
            GENASubscription sub = subscription;
            subscription = null;
            ended(sub, null, null);
        }
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus,
            Exception exception, String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}
