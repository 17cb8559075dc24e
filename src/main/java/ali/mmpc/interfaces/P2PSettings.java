/*
 * Keeps one process-wide settings object that every reader gets through getInstance. Builder.build
 * writes the media and role fields. The call and routing fields (ids, token, rs and cs addresses,
 * modes) are written only by the public setters, while caller and peerId have setters too. build
 * copies under the instance's lock, but getters and setters take no lock, so a reader can see a
 * mix of old and new values. Nothing resets the object: each field keeps its last value across
 * calls until overwritten.
 */
package ali.mmpc.interfaces;

import android.content.Context;

import ali.mmpc.avengine.video.VideoCodecImplType;
import ali.mmpc.avengine.video.VideoEncoderType;
import ali.mmpc.avengine.video.VideoFrameRateType;
import ali.mmpc.avengine.video.VideoFrameType;

/**
 * The settings of the current call. One instance is current (getInstance): the push channel
 * writes what a call request carries into it, and Builder.build() writes the application's
 * choices into it and returns it.
 */
public class P2PSettings {
    /**
     * Created once when the class loads. getInstance always returns this same object, so build
     * changes shared state rather than making a new one.
     */
    private static final P2PSettings sInstance = new P2PSettings();

    /**
     * These start values match the Builder's defaults. A build with nothing set restores them, and
     * it overwrites caller, appContext and the rest even with false or null.
     */
    private AppType appType = AppType.vc;
    private boolean videoReceive = true;
    private boolean videoSend = true;
    private boolean audioReceive = true;
    private boolean audioSend = true;
    private boolean audioEngine = true;
    private VideoFrameType videoFrameType = VideoFrameType.qvga;
    private VideoEncoderType videoEncoderType = VideoEncoderType.h264;
    private VideoFrameRateType videoFrameRateType = VideoFrameRateType.fps15;
    private VideoCodecImplType videoDecodeImplType = VideoCodecImplType.sw;
    private VideoCodecImplType videoEncodeImplType = VideoCodecImplType.sw;
    /**
     * Defaults to 0, as do tsAvdataCallback and every port and ip-type field, until something sets
     * it.
     */
    private int videoKeyFrameInterval;
    private long tsAvdataCallback;
    private boolean loopbackMode;
    private boolean caller;
    private Context appContext;
    /**
     * Set by setPeerId or by a build. A build whose peerId is null keeps the value already here.
     */
    private String peerId;
    private String selfId;
    private String callId;
    private String callToken;
    /**
     * Starts as UnKnown, not null. build never touches it, so it changes only through
     * setPeerConferenceClientType.
     */
    private ConferenceClientType peerConferenceClientType = ConferenceClientType.UnKnown;
    /**
     * The rs and cs address, port and ip-type fields are never written by build, only by their own
     * setters.
     */
    private String rsIp;
    private int rsPort;
    private int rsIpType;
    private String csIp;
    private int csPort;
    private int csIpType;
    /**
     * These three flags likewise change only through setters; avDataViaServer's setter is
     * enableAvDataViaServer.
     */
    private boolean cmnsMode;
    private boolean avDataViaServer;
    private boolean serverInTestEnv;

    /**
     * Returns the shared object that every build writes into.
     */
    public static P2PSettings getInstance() {
        return sInstance;
    }

    public AppType getAppType() { return appType; }
    public boolean isVideoReceiveEnabled() { return videoReceive; }
    public boolean isVideoSendEnabled() { return videoSend; }
    public boolean isAudioReceiveEnabled() { return audioReceive; }
    public boolean isAudioSendEnabled() { return audioSend; }
    public boolean isAudioEngineEnabled() { return audioEngine; }
    public VideoFrameType getVideoFrameType() { return videoFrameType; }
    public VideoEncoderType getVideoEncoderType() { return videoEncoderType; }
    public VideoFrameRateType getVideoFrameRateType() { return videoFrameRateType; }
    public VideoCodecImplType getVideoDecodeImplType() { return videoDecodeImplType; }
    public VideoCodecImplType getVideoEncodeImplType() { return videoEncodeImplType; }
    public int getVideoKeyFrameInterval() { return videoKeyFrameInterval; }
    public long getTsAvdataCallback() { return tsAvdataCallback; }
    public boolean isLoopbackMode() { return loopbackMode; }
    public boolean isCaller() { return caller; }
    public Context getAppContext() { return appContext; }
    public String getPeerId() { return peerId; }
    public String getSelfId() { return selfId; }
    public String getCallId() { return callId; }
    public String getCallToken() { return callToken; }
    public ConferenceClientType getPeerConferenceClientType() { return peerConferenceClientType; }
    public String getRsIp() { return rsIp; }
    public int getRsPort() { return rsPort; }
    public int getRsIpType() { return rsIpType; }
    public String getCsIp() { return csIp; }
    public int getCsPort() { return csPort; }
    public int getCsIpType() { return csIpType; }
    public boolean isCmnsMode() { return cmnsMode; }
    public boolean isAvDataViaServer() { return avDataViaServer; }
    public boolean isServerInTestEnv() { return serverInTestEnv; }

    /**
     * Setters write straight into the shared instance without taking the lock that build holds.
     */
    public void setCaller(boolean caller) { this.caller = caller; }
    public void setPeerId(String peerId) { this.peerId = peerId; }
    public void setSelfId(String selfId) { this.selfId = selfId; }
    public void setCallId(String callId) { this.callId = callId; }
    public void setCallToken(String callToken) { this.callToken = callToken; }
    public void setPeerConferenceClientType(ConferenceClientType type) { this.peerConferenceClientType = type; }
    public void setRsIp(String rsIp) { this.rsIp = rsIp; }
    public void setRsPort(int rsPort) { this.rsPort = rsPort; }
    public void setRsIpType(int rsIpType) { this.rsIpType = rsIpType; }
    public void setCsIp(String csIp) { this.csIp = csIp; }
    public void setCsPort(int csPort) { this.csPort = csPort; }
    public void setCsIpType(int csIpType) { this.csIpType = csIpType; }
    public void setCmnsMode(boolean cmnsMode) { this.cmnsMode = cmnsMode; }
    public void enableAvDataViaServer(boolean enable) { this.avDataViaServer = enable; }
    public void setServerInTestEnv(boolean testEnv) { this.serverInTestEnv = testEnv; }

    /** The application's choices for the next call. */
    public static class Builder {
        /**
         * Mirrors the first group of settings with the same defaults. A new Builder starts from
         * these values, not from the current settings.
         */
        private AppType appType = AppType.vc;
        private boolean videoReceive = true;
        private boolean videoSend = true;
        private boolean audioReceive = true;
        private boolean audioSend = true;
        private boolean audioEngine = true;
        private VideoFrameType videoFrameType = VideoFrameType.qvga;
        private VideoEncoderType videoEncoderType = VideoEncoderType.h264;
        private VideoFrameRateType videoFrameRateType = VideoFrameRateType.fps15;
        private VideoCodecImplType videoDecodeImplType = VideoCodecImplType.sw;
        private VideoCodecImplType videoEncodeImplType = VideoCodecImplType.sw;
        private int videoKeyFrameInterval;
        private long tsAvdataCallback;
        private boolean loopbackMode;
        private boolean caller;
        private Context appContext;
        private String peerId;

        /**
         * Each setter returns this so calls chain. Nothing is checked, null enums included, and
         * values are copied into the settings as given.
         */
        public Builder setAppType(AppType v) { appType = v; return this; }
        public Builder enableVideoReceive(boolean v) { videoReceive = v; return this; }
        public Builder enableVideoSend(boolean v) { videoSend = v; return this; }
        public Builder enableAudioReceive(boolean v) { audioReceive = v; return this; }
        public Builder enableAudioSend(boolean v) { audioSend = v; return this; }
        public Builder enableAudioEngine(boolean v) { audioEngine = v; return this; }
        public Builder setVideoFrameType(VideoFrameType v) { videoFrameType = v; return this; }
        public Builder setVideoEncoderType(VideoEncoderType v) { videoEncoderType = v; return this; }
        public Builder setVideoFrameRateType(VideoFrameRateType v) { videoFrameRateType = v; return this; }
        public Builder setVideoDecodeImplType(VideoCodecImplType v) { videoDecodeImplType = v; return this; }
        public Builder setVideoEncodeImplType(VideoCodecImplType v) { videoEncodeImplType = v; return this; }
        public Builder setVideoKeyFrameInterval(int v) { videoKeyFrameInterval = v; return this; }
        public Builder setTsAvdataCallback(long v) { tsAvdataCallback = v; return this; }
        public Builder setLoopbackMode(boolean v) { loopbackMode = v; return this; }
        public Builder setCaller(boolean v) { caller = v; return this; }
        public Builder setAppContext(Context v) { appContext = v; return this; }
        public Builder setPeerId(String v) { peerId = v; return this; }

        /** Writes these choices into the current settings and returns them. */
        public P2PSettings build() {
            // Writes into the single instance, so every earlier reference to it sees these changes
            // too.
            P2PSettings s = P2PSettings.getInstance();
            // Locking the instance keeps two builds from interleaving their copies, but readers
            // never take this lock.
            synchronized (s) {
                s.appType = appType;
                s.videoReceive = videoReceive;
                s.videoSend = videoSend;
                s.audioReceive = audioReceive;
                s.audioSend = audioSend;
                s.audioEngine = audioEngine;
                s.videoFrameType = videoFrameType;
                s.videoEncoderType = videoEncoderType;
                s.videoFrameRateType = videoFrameRateType;
                s.videoDecodeImplType = videoDecodeImplType;
                s.videoEncodeImplType = videoEncodeImplType;
                s.videoKeyFrameInterval = videoKeyFrameInterval;
                s.tsAvdataCallback = tsAvdataCallback;
                s.loopbackMode = loopbackMode;
                s.caller = caller;
                s.appContext = appContext;
                // A null peerId keeps the current one, such as an id set by setPeerId. Every other
                // field is copied even when it is null or false.
                if (peerId != null) {
                    s.peerId = peerId;
                }
            }
            // This is the same object that getInstance returns.
            return s;
        }
    }
}
