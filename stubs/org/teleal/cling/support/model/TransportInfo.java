/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.TransportInfo for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model;

public class TransportInfo {
    private final TransportState currentTransportState;
    private final String currentTransportStatus;
    private final String currentSpeed;

    public TransportInfo(TransportState state) {
        this(state, "OK", "1");
    }

    public TransportInfo(TransportState state, String status, String speed) {
        this.currentTransportState = state;
        this.currentTransportStatus = status;
        this.currentSpeed = speed;
    }

    public TransportState getCurrentTransportState() { return currentTransportState; }
    public String getCurrentTransportStatus() { return currentTransportStatus; }
    public String getCurrentSpeed() { return currentSpeed; }

    @Override
    public String toString() {
        return "TransportInfo " + currentTransportState + " " + currentTransportStatus;
    }
}
