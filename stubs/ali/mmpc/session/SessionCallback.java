/* Stand-in for the conferencing engine's session callback (stubs/). */
package ali.mmpc.session;

import ali.mmpc.interfaces.ConferenceErrorCode;

public interface SessionCallback {
    void onConnectServerTimeout();
    void onMmpServerUnAvailable();
    void onPeerAcceptCall();
    void onPeerRejectCall();
    void onIncomingCall(CallerInfo callerInfo);
    void onRemoteNoCamera();
    void onCallerCancelTheCall();
    void onCalleeRecvDialing();
    void onPeerBusy();
    void onConferenceFailed(ConferenceErrorCode errorCode);
    void onPeerHungUp();
    void onStopProjection();
    void onRemoteCameraOpenFailed();
    void onPsConnectStatus(boolean status);
    void onSipProxyNoOption();
    void onNetEngineConnectType(int connectType);
    void onAppInfoUpdateNotify(int status);
    void onQueryClientStatus(String from, int status);
}
