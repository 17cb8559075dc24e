/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.avtransport.callback.GetTransportInfo for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

/** Asks the renderer its transport state. */
public abstract class GetTransportInfo extends ActionCallback {
    public GetTransportInfo(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetTransportInfo(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetTransportInfo")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new TransportInfo(TransportState.valueOrCustomOf(str(invocation, "CurrentTransportState")), str(invocation, "CurrentTransportStatus"), str(invocation, "CurrentSpeed")));
    }

    private static String str(ActionInvocation invocation, String name) {
        Object v = invocation.getOutput(name);
        return (v != null) ? v.toString() : null;
    }

    public abstract void received(ActionInvocation invocation, TransportInfo value);
}
