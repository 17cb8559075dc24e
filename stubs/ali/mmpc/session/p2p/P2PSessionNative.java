/* Stand-in for the conferencing engine's native P2P session (stubs/): keeps the debug switches the remote-control commands set. */
package ali.mmpc.session.p2p;

public class P2PSessionNative {
    private static final P2PSessionNative sInstance = new P2PSessionNative();

    private String mNetEngineLogLevel = "info";
    private boolean mRecordAudio;
    private boolean mRecordVideo;

    public static P2PSessionNative getP2PSessionNativeInstance() {
        return sInstance;
    }

    public void setNetenginLogLevelAsInfo() { mNetEngineLogLevel = "info"; }
    public void setNetenginLogLevelAsVerbose() { mNetEngineLogLevel = "verbose"; }
    public String getNetEngineLogLevel() { return mNetEngineLogLevel; }
    public void startRecordAudioRtpStream() { mRecordAudio = true; }
    public void stopRecordAudioRtpStream() { mRecordAudio = false; }
    public void startRecordVideoRtpStream() { mRecordVideo = true; }
    public void stopRecordVideoRtpStream() { mRecordVideo = false; }
    public boolean isRecordingAudio() { return mRecordAudio; }
    public boolean isRecordingVideo() { return mRecordVideo; }
}
