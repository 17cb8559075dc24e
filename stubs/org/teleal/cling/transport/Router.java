/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.transport.Router for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.transport;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.protocol.ProtocolFactory;

/** The network side of the UPnP stack. */
public interface Router {
    UpnpServiceConfiguration getConfiguration();

    ProtocolFactory getProtocolFactory();

    boolean isEnabled();

    void shutdown();
}
