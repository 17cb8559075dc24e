/*
 * Used as the code a ConferenceException carries, and its name also becomes that exception's
 * message through String.valueOf.
 */
package ali.mmpc.interfaces;

/**
 * Why a conference failed: an engine fault (audio/video engine, microphone server), a session or
 * server fault (push server, gatekeeper, conference server gone or not answering), or a network
 * engine fault.
 */
public enum ConferenceErrorCode {
    VeError,
    AudioEngineError,
    VideoEngineError,
    FailedToStartMicphoneServer,
    SessionError,
    ServerDisconnect,
    GKServerDisconnect,
    CSServerDisconnect,
    GKNoRsp,
    CSNoRsp,
    NetEngineError,
    NetEngineOnconnectFailure,
}
