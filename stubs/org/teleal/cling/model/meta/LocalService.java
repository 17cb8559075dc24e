/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.meta.LocalService for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ServiceManager;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

/** A service this program offers, implemented by an object its manager holds. */
public class LocalService<T> extends Service<LocalDevice, LocalService> {
    private ServiceManager<T> manager;

    public LocalService(ServiceType serviceType, ServiceId serviceId) {
        super(serviceType, serviceId);
    }

    public void setManager(ServiceManager<T> manager) {
        this.manager = manager;
    }

    public ServiceManager<T> getManager() {
        return manager;
    }

    @Override
    public void invoke(ActionInvocation<LocalService> invocation) {
        // Every action fails here; Cling runs local actions on the object its service manager
        // holds.
        invocation.setFailure("no action handler for " + invocation.getAction().getName());
    }
}
