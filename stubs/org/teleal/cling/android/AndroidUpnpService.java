/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.android.AndroidUpnpService for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** What a bound AndroidUpnpServiceImpl hands its clients. */
public interface AndroidUpnpService {
    UpnpService get();

    UpnpServiceConfiguration getConfiguration();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
