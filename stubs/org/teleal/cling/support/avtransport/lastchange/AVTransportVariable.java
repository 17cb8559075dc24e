/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.avtransport.lastchange.AVTransportVariable for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.avtransport.lastchange;

import org.teleal.cling.support.lastchange.EventedValue;

import java.net.URI;

/** The evented variables of AVTransport the program reads. */
public class AVTransportVariable {

    /**
     * Only three variables exist in this stub, whereas Cling's class defines the other AVTransport
     * state variables as well.
     */
    public static class TransportState extends EventedValue<org.teleal.cling.support.model.TransportState> {
        public TransportState(org.teleal.cling.support.model.TransportState value) {
            super(value);
        }
    }

    public static class CurrentTrackURI extends EventedValue<URI> {
        public CurrentTrackURI(URI value) {
            super(value);
        }
    }

    public static class AVTransportURI extends EventedValue<URI> {
        public AVTransportURI(URI value) {
            super(value);
        }
    }
}
