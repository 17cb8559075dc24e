/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.meta.RemoteService for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

/** A service of a device found on the network; its actions go to that device's handler. */
public class RemoteService extends Service<RemoteDevice, RemoteService> {
    /** Where the actions of a remote service are carried out. */
    public interface Handler {
        void invoke(RemoteService service, ActionInvocation<RemoteService> invocation);
    }

    private final Handler handler;

    public RemoteService(ServiceType serviceType, ServiceId serviceId, Handler handler) {
        super(serviceType, serviceId);
        this.handler = handler;
    }

    @Override
    public void invoke(ActionInvocation<RemoteService> invocation) {
        // Hands the action to an in-process handler with no network call; Cling sends remote
        // actions to the device as control messages.
        handler.invoke(this, invocation);
    }
}
