/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.renderingcontrol.callback.GetVolume for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** Asks the renderer its master volume (0-100). */
public abstract class GetVolume extends ActionCallback {
    public GetVolume(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetVolume(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetVolume")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        // A missing output is passed on as 0, and a non-numeric one throws here; Cling reports
        // either case through failure() instead of calling received().
        Object v = invocation.getOutput("CurrentVolume");
        received(invocation, (v != null) ? Integer.parseInt(v.toString()) : 0);
    }

    public abstract void received(ActionInvocation invocation, int currentVolume);
}
