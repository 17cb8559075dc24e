/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.avtransport.callback.GetPositionInfo for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.PositionInfo;

/** Asks the renderer where playback is. */
public abstract class GetPositionInfo extends ActionCallback {
    public GetPositionInfo(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetPositionInfo(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetPositionInfo")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The track number is fixed at 1 in this stub, whereas Cling's callback reads the Track
        // output the renderer returns.
        received(invocation, new PositionInfo(1, str(invocation, "TrackDuration"), str(invocation, "TrackMetaData"), str(invocation, "TrackURI"), str(invocation, "RelTime")));
    }

    private static String str(ActionInvocation invocation, String name) {
        Object v = invocation.getOutput(name);
        return (v != null) ? v.toString() : null;
    }

    public abstract void received(ActionInvocation invocation, PositionInfo value);
}
