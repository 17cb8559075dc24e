/* Stand-in for the conferencing engine's media transport session (stubs/): keeps the debug switches the remote-control commands set. */
package ali.mmpc.mt_session.impl;

public class MTSession {
    private static final MTSession sInstance = new MTSession();

    private String mLogLevel = "error";
    private boolean mRecordAll;

    public static MTSession getMTSessionInstance() {
        return sInstance;
    }

    public void setMtSessionLogLevelAsDebug() { mLogLevel = "debug"; }
    public void setMtSessionLogLevelAsError() { mLogLevel = "error"; }
    public void setMtSessionLogLevelAsVerbose() { mLogLevel = "verbose"; }
    public String getLogLevel() { return mLogLevel; }
    public void startRecordAllRtpStream() { mRecordAll = true; }
    public void stopRecordAllRtpStream() { mRecordAll = false; }
    public boolean isRecordingAll() { return mRecordAll; }
}
