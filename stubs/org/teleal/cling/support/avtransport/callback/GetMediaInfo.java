/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.avtransport.callback.GetMediaInfo for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.MediaInfo;

/** Asks the renderer what media it holds. */
public abstract class GetMediaInfo extends ActionCallback {
    public GetMediaInfo(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetMediaInfo(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetMediaInfo")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only five outputs reach the MediaInfo here, whereas Cling's callback builds it from the
        // whole output map, track count and medium fields included.
        received(invocation, new MediaInfo(str(invocation, "CurrentURI"), str(invocation, "CurrentURIMetaData"), str(invocation, "NextURI"), str(invocation, "NextURIMetaData"), str(invocation, "MediaDuration")));
    }

    private static String str(ActionInvocation invocation, String name) {
        Object v = invocation.getOutput(name);
        return (v != null) ? v.toString() : null;
    }

    public abstract void received(ActionInvocation invocation, MediaInfo value);
}
