/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.avtransport.lastchange;

import org.teleal.cling.support.lastchange.EventedValue;
import org.teleal.cling.support.lastchange.LastChangeParser;

import java.net.URI;

public class AVTransportLastChangeParser extends LastChangeParser {
    @Override
    protected Class<? extends EventedValue> getEventedVariable(String name) {
        if ("TransportState".equals(name)) return AVTransportVariable.TransportState.class;
        if ("CurrentTrackURI".equals(name)) return AVTransportVariable.CurrentTrackURI.class;
        if ("AVTransportURI".equals(name)) return AVTransportVariable.AVTransportURI.class;
        // Only these three names map to a class in this stub, so any other variable gives null,
        // unlike Cling, whose parser knows every AVTransport variable.
        return null;
    }

    @Override
    protected EventedValue createValue(Class<? extends EventedValue> type, String text) throws Exception {
        if (type == AVTransportVariable.TransportState.class) {
            return new AVTransportVariable.TransportState(
                    org.teleal.cling.support.model.TransportState.valueOrCustomOf(text));
        }
        if (type == AVTransportVariable.CurrentTrackURI.class) {
            return new AVTransportVariable.CurrentTrackURI(new URI(text));
        }
        return new AVTransportVariable.AVTransportURI(new URI(text));
    }
}
