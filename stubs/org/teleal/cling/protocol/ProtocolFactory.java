/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.protocol.ProtocolFactory for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;

/** Makes the protocols of a UPnP service. */
public interface ProtocolFactory {
    UpnpService getUpnpService();
}
