/*
 * Declares the client contract only, with no state of its own. startConference takes the
 * P2PSettings prepared for the call and reports a call it cannot make by throwing
 * ConferenceException, whose error code may say why. The int results of sendDataByPs and
 * getRenderSnapshot are handed straight back to the caller.
 */
package ali.mmpc.interfaces;

import ali.mmpc.avengine.AvEngineCallback;
import ali.mmpc.session.AppInfo;
import ali.mmpc.session.SessionCallback;

/**
 * One client of the conferencing service: signs in (init), calls or answers a peer with the
 * current settings, sends data through the push server and snapshots the remote video.
 */
public interface ConferenceClient {
    /** Signs in; a sign-in that can't be made is reported to sessionCallback as a session error. */
    void init(AppInfo appInfo, AvEngineCallback avEngineCallback, SessionCallback sessionCallback);

    void startConference(P2PSettings settings) throws ConferenceException;

    void stopConference();

    void termiate();

    void registerNewPsSelfId(String newId);

    /**
     * The length is passed apart from the array, so the count used is len, not data.length.
     */
    int sendDataByPs(String targetId, byte[] data, int len);

    /** Writes the current remote frame of channel to file as JPEG; bright[0] gets its mean brightness; 0 on success. */
    int getRenderSnapshot(int channel, String file, int[] bright);
}
