/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.TransportState for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model;

public enum TransportState {
    STOPPED,
    PLAYING,
    TRANSITIONING,
    PAUSED_PLAYBACK,
    PAUSED_RECORDING,
    RECORDING,
    NO_MEDIA_PRESENT,
    CUSTOM;

    public String getValue() {
        return name();
    }

    /** The state named by s; CUSTOM for a name outside the list. */
    public static TransportState valueOrCustomOf(String s) {
        // An unknown name gives CUSTOM, whose getValue here is always "CUSTOM"; Cling stores the
        // received name as CUSTOM's value.
        try {
            return TransportState.valueOf(s);
        } catch (RuntimeException e) {
            return CUSTOM;
        }
    }
}
