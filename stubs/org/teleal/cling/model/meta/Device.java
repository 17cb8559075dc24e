/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.meta.Device for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {
    private final DI identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final List<S> services;

    @SuppressWarnings("unchecked")
    protected Device(DI identity, DeviceType type, DeviceDetails details, S[] services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.services = new ArrayList<S>(services != null ? Arrays.asList(services) : new ArrayList<S>());
        for (S s : this.services) {
            s.setDevice(this);
        }
    }

    public DI getIdentity() { return identity; }
    public DeviceType getType() { return type; }
    public DeviceDetails getDetails() { return details; }

    public List<S> getServices() {
        return services;
    }

    /**
     * Looks only at this device's own services; Cling also searches embedded devices.
     */
    public S findService(ServiceType serviceType) {
        for (S s : services) {
            if (s.getServiceType().implementsVersion(serviceType)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Gives the friendly name, else the bare type; Cling builds its display string from
     * manufacturer and model details.
     */
    public String getDisplayString() {
        return (details != null && details.getFriendlyName() != null) ? details.getFriendlyName() : type.getType();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity.getUdn() + " " + type;
    }
}
