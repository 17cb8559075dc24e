// Stub: stand-in for the maker's conferencing engine (MMPC, not in the tree): what the
// remote-assistance client tells the app.
package ali.mmpc.ra;

import ali.mmpc.session.p2p.P2PSessionNativeSettings;

public interface IRaClientNativeCallback {
    void onIncomingCall(P2PSessionNativeSettings settings);

    void onUserOnline();

    void onPeerAcceptCall();

    void onPeerBusy();

    void onCallerCancelTheCall();

    void onDropCallRequest();

    /**
     * status 1: the peer is online.
     */
    void onQueryClientStatus(String number, int status);

    void onStopProjectionRequest();

    void onConferenceStatus(RaConferenceStatus status);

    void onRemoteAssistRawData(byte[] bytes, int len);
}
