/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.controlpoint.ControlPoint for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.registry.Registry;

public interface ControlPoint {
    Registry getRegistry();

    void execute(ActionCallback callback);

    void execute(SubscriptionCallback callback);

    void search();

    void search(UpnpHeader searchType);
}
