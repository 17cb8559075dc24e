/*
 * Stand-in for the conferencing SDK's client (stubs/). There is no conferencing service here:
 * init signs in locally (the push-server link reads as connected; no self id: SessionError), a call in loopback mode is
 * answered by this client itself (accept, remote render, first frame), any other outgoing call
 * fails with CSNoRsp (no conference server answers), answering an incoming call starts the engine. Push-server data sent to
 * this client's own id comes back through its PsCallback; to any other id it can't be delivered.
 * Callbacks run on the main thread.
 */
package ali.mmpc.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ali.mmpc.avengine.AvEngineCallback;
import ali.mmpc.session.AppInfo;
import ali.mmpc.session.SessionCallback;

class StandinConferenceClient implements ConferenceClient {
    private final AppType mAppType;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private AppInfo mAppInfo;
    private AvEngineCallback mAvCallback;
    private SessionCallback mSessionCallback;
    private String mSelfId;
    private boolean mInConference;

    StandinConferenceClient(AppType appType) {
        mAppType = appType;
    }

    @Override
    public void init(AppInfo appInfo, AvEngineCallback avEngineCallback, SessionCallback sessionCallback) {
        mAppInfo = appInfo;
        mSelfId = appInfo == null ? null : appInfo.selfId;
        mAvCallback = avEngineCallback;
        mSessionCallback = sessionCallback;
        final boolean signedIn = !TextUtils.isEmpty(mSelfId);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mSessionCallback == null) {
                    return;
                }
                if (signedIn) {
                    mSessionCallback.onPsConnectStatus(true);
                } else {
                    mSessionCallback.onConferenceFailed(ConferenceErrorCode.SessionError);
                }
            }
        });
    }

    @Override
    public void startConference(final P2PSettings settings) throws ConferenceException {
        if (mSessionCallback == null) {
            throw new ConferenceException("not inited");
        }
        mInConference = true;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mInConference || mSessionCallback == null) {
                    return;
                }
                if (settings.isLoopbackMode()) {
                    if (settings.isCaller()) {
                        mSessionCallback.onCalleeRecvDialing();
                        mSessionCallback.onPeerAcceptCall();
                    }
                    startEngine(settings);
                } else if (settings.isCaller()) {
                    mInConference = false;
                    mSessionCallback.onConferenceFailed(ConferenceErrorCode.CSNoRsp);
                } else {
                    startEngine(settings);
                }
            }
        });
    }

    private void startEngine(P2PSettings settings) {
        if (mAvCallback == null) {
            return;
        }
        mAvCallback.onVideoEngineStarted();
        if (settings.isVideoReceiveEnabled()) {
            mAvCallback.onUpdateRemoteVideoRender(1, settings.getVideoEncoderType());
            mAvCallback.onVideoFirstDecodedFrameComing();
        }
    }

    @Override
    public void stopConference() {
        mInConference = false;
    }

    @Override
    public void termiate() {
        mInConference = false;
        mSessionCallback = null;
        mAvCallback = null;
    }

    @Override
    public void registerNewPsSelfId(String newId) {
        if (!TextUtils.isEmpty(newId)) {
            mSelfId = newId;
        }
    }

    @Override
    public int sendDataByPs(String targetId, final byte[] data, final int len) {
        if (data == null || targetId == null || !targetId.equals(mSelfId)
                || mAppInfo == null || mAppInfo.psCallback == null) {
            return -1;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mAppInfo.psCallback.onReceivePsMsg(data, len);
            }
        });
        return len;
    }

    @Override
    public int getRenderSnapshot(int channel, String file, int[] bright) {
        return -1;
    }

    AppType getAppType() {
        return mAppType;
    }
}
