/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.meta.Service for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

import java.util.HashMap;
import java.util.Map;

/**
 * A service of a device. Actions are looked up by name; any name the service offers is known
 * (the renderer answers an unknown one with a failure).
 */
public abstract class Service<D extends Device, S extends Service> {
    private final ServiceType serviceType;
    private final ServiceId serviceId;
    private D device;
    private final Map<String, Action<S>> actions = new HashMap<String, Action<S>>();

    public Service(ServiceType serviceType, ServiceId serviceId) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
    }

    public ServiceType getServiceType() { return serviceType; }
    public ServiceId getServiceId() { return serviceId; }
    public D getDevice() { return device; }
    void setDevice(D device) { this.device = device; }

    @SuppressWarnings("unchecked")
    public synchronized Action<S> getAction(String name) {
        Action<S> a = actions.get(name);
        // An unknown name gets a new action, cached for later calls; Cling's getAction returns
        // null for a name the service does not declare.
        if (a == null) {
            a = new Action<S>(name);
            a.setService((S) this);
            actions.put(name, a);
        }
        return a;
    }

    /**
     * Runs the invocation on the device behind this service; fills its output or its failure.
     */
    public abstract void invoke(ActionInvocation<S> invocation);

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceId;
    }
}
