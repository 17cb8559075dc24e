/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.controlpoint.ActionCallback for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Runs one action invocation on its service's device and reports the result through success or
 * failure.
 */
public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            // This calls the service's own invoke in process, unlike Cling, which sends the action
            // to the device as a SOAP request. Any failure gets a fixed 500 response.
            actionInvocation.getAction().getService().invoke(actionInvocation);
        } catch (RuntimeException e) {
            actionInvocation.setFailure(String.valueOf(e));
        }
        if (actionInvocation.getFailure() == null) {
            success(actionInvocation);
        } else {
            failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"), createDefaultFailureMessage(actionInvocation));
        }
    }

    protected String createDefaultFailureMessage(ActionInvocation invocation) {
        return "Error: " + invocation.getFailure();
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
